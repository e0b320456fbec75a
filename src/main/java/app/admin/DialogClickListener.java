/*
 * Handles a dialog button click by branching on an action code fixed at construction, and casts
 * the target to the type that branch expects, so the code and the target's type must be paired
 * correctly. Most branches read the checked row of a single-choice dialog and store it as a
 * setting on a SettingsView reached through a SettingsClickListener, then redraw that screen with
 * refreshSettings. Other branches redraw the admin home, delete results, cancel the sync work,
 * open system location settings, forward a click, finish an activity or enqueue an upload. Some
 * branches open a follow-up confirm dialog whose button is another handler, passing this object
 * along, so one click can lead to a second branch.
 */
package app.admin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import app.controller.LaunchRunnable;
import app.controller.RestartDialogListener;
import app.controller.SurveyHost;
import app.controller.IndexListener;
import app.dialog.AppUtils;
import app.dialog.DateFormatter;
import app.dispatch.SurveyLocationHelper;
import app.diagnostics.DiagnosticsLogger;
import app.dialog.SettingsStore;
import app.http.TaggedHolder;
import app.survey.alarm.SurveyRunner;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.EventTable;
import app.survey.db.SurveyDatabase;
import app.survey.export.AppHelper;
import app.survey.export.ConfirmDialog;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import app.survey.model.SettingKey;
import app.survey.widget.ClickActionListener;
import settings.ChoiceItem;
import settings.Holder;
import survey.SurveyUtils;
import androidx.work.WorkManager;
import work.runtime.WorkSpecDao;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.activity.SurveyAlarmActivity;
import com.teltaria.engine.external.ExternalActivity;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Dialog button handler that dispatches on an action code to the given target.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Values 0 to 18 each have a branch; any other value finishes a SurveyAlarmActivity target.
     */
    public final int action;
    /**
     * Its runtime type depends on action; a mismatch fails with a ClassCastException inside
     * onClick.
     */
    public final Object target;

    public DialogClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object obj = this.target;
        switch (this.action) {
            case 0:
                // Redraws before clearing refreshPending, so the flag stays set if updateViews
                // throws.
                AdminHomeView homeView = (AdminHomeView) obj;
                homeView.updateViews();
                homeView.refreshPending = false;
                return;
            case 1:
                try {
                    // The target is a SurveyClickHandler whose host must be an InfoScreen; a
                    // failed refresh is ignored.
                    DateFormatter.refresh(((InfoScreen) ((SurveyClickHandler) obj).host).getContext());
                    return;
                } catch (SurveyException e) {
                    return;
                }
            case 2:
                int index = AppUtils.getCheckedItemPosition2(dialog);
                SettingsView screen = ((SettingsClickListener) obj).screen;
                int i = SettingsView.DEFAULT_MODE;
                ChoiceItem defaultConfig;
                ChoiceItem selectedConfig;
                try {
                    // Rows 0 and 1 are stored at once; choosing the current connection again does
                    // nothing; any other row needs confirmation first.
                    if (index == 0 || index == 1) {
                        SurveyUtils.setServerConnectionId(screen.getContext(), index);
                        try {
                            screen.getAdminActivity().updateSubtitleVisibility(screen.getContext());
                            return;
                        } catch (SurveyException e) {
                            DiagnosticsLogger.logAppException(SettingsView.class, e);
                            return;
                        }
                    } else if (index == SurveyUtils.getServerConnectionId()) {
                        return;
                    }
                    // Config 0 supplies the description for the message; for example choosing row
                    // 3 builds the text from config 3's name and id plus config 0's description.
                    defaultConfig = SurveyUtils.getServerConfig(0);
                    selectedConfig = SurveyUtils.getServerConfig(index);
                } catch (SurveyException e3) {
                    return;
                }
                Context context = screen.getContext();
                String format = AppHelper.getFormattedString(R.string.config_switch_client, screen.getContext(), selectedConfig.name, selectedConfig.id, defaultConfig.description);
                // The confirm button's AdminClickListener receives the chosen row and applies the
                // switch later.
                AdminClickListener action2 = new AdminClickListener(screen, index);
                AppUtils.showConfirmMessage(context, format, action2, new DialogClickListener2(9));
                return;
            case 3:
                // Here the target is the handler that action 4 built with itself as target, so the
                // SettingsClickListener is reached through two target fields.
                try {
                    SurveyUtils.setDeviceTypeOverride(((SettingsClickListener) ((DialogClickListener) obj).target).screen.getContext(), true);
                } catch (SurveyException e3) {
                    // On failure the error dialog is shown and the screen is not refreshed.
                    SurveyResultExporter.showErrorDialog(((SettingsClickListener) ((DialogClickListener) obj).target).screen.getContext(), e3, null);
                    return;
                }
                ((SettingsClickListener) ((DialogClickListener) obj).target).screen.refreshSettings();
                return;
            case 4:
                int index2 = AppUtils.getCheckedItemPosition2(dialog);
                SettingsView screen3 = ((SettingsClickListener) obj).screen;
                // Row 0 clears the override only when cameraSupportsFix is set; any other row asks
                // for confirmation only when it is clear, and its confirm button runs action 3,
                // which sets the override.
                if (index2 == 0) {
                    if (screen3.cameraSupportsFix) {
                        try {
                            SurveyUtils.setDeviceTypeOverride(screen3.getContext(), false);
                        } catch (SurveyException e4) {
                            SurveyResultExporter.showErrorDialog(screen3.getContext(), e4, null);
                            return;
                        }
                        screen3.refreshSettings();
                        return;
                    }
                    return;
                } else if (!screen3.cameraSupportsFix) {
                    AppUtils.showConfirmMessage(screen3.getContext(), "Please note: changing this setting from Small Device to Tablet may affect the formatting of some question types.", new DialogClickListener(3, this), new DialogClickListener2(1));
                    return;
                } else {
                    return;
                }
            case 5:
                int index3 = AppUtils.getCheckedItemPosition2(dialog);
                SettingsView screen4 = ((SettingsClickListener) obj).screen;
                // Row 0 turns landscape off and restarts only if landscape was on, otherwise it
                // just redraws; any other row asks for a restart through DialogClickListener3
                // handlers given this object.
                if (index3 == 0) {
                    try {
                        if (SurveyUtils.isLandscapeMode(screen4.getContext())) {
                            SurveyUtils.setLandscapeMode(screen4.getContext(), false);
                            SettingsView.restartApp(screen4);
                        } else {
                            screen4.refreshSettings();
                        }
                    } catch (SurveyException e5) {
                        // On failure the screen is redrawn so it shows the stored value again.
                        int i3 = SettingsView.DEFAULT_MODE;
                        screen4.refreshSettings();
                    }
                } else {
                    AppUtils.showConfirmDialog(screen4.getContext(), R.string.config_restart_survey_title, R.string.config_restart_survey_msg, new DialogClickListener3(this, 0), new DialogClickListener3(this, 1));
                }
                return;
            case 6:
                int index4 = AppUtils.getCheckedItemPosition2(dialog);
                SettingsView settingsView = ((SettingsClickListener) obj).screen;
                // Row 0 stores 640 by 480, row 1 stores 800 by 600, and any other row, including a
                // negative one, stores 1024 by 768.
                if (index4 == 0) {
                    try {
                        // Width and height are written separately, so a failure after the width
                        // leaves the new width with the old height.
                        SurveyUtils.setCameraResWidth(settingsView.getContext(), 640);
                        SurveyUtils.setCameraResHeight(settingsView.getContext(), 480);
                        settingsView.refreshSettings();
                        return;
                    } catch (SurveyException e6) {
                        int i4 = SettingsView.DEFAULT_MODE;
                        settingsView.refreshSettings();
                        return;
                    }
                } else if (index4 == 1) {
                    try {
                        SurveyUtils.setCameraResWidth(settingsView.getContext(), 800);
                        SurveyUtils.setCameraResHeight(settingsView.getContext(), 600);
                        settingsView.refreshSettings();
                        return;
                    } catch (SurveyException e7) {
                        int i5 = SettingsView.DEFAULT_MODE;
                        settingsView.refreshSettings();
                        return;
                    }
                } else {
                    try {
                        SurveyUtils.setCameraResWidth(settingsView.getContext(), 1024);
                        SurveyUtils.setCameraResHeight(settingsView.getContext(), 768);
                        settingsView.refreshSettings();
                        return;
                    } catch (SurveyException e8) {
                        int i6 = SettingsView.DEFAULT_MODE;
                        settingsView.refreshSettings();
                        return;
                    }
                }
            case 7:
                int index5 = AppUtils.getCheckedItemPosition2(dialog);
                // A negative row means nothing is checked and nothing is stored.
                if (index5 >= 0) {
                    SettingsClickListener settings = (SettingsClickListener) obj;
                    SettingKey externalKey = SettingKey.CameraExternal;
                    SettingsView screen5 = settings.screen;
                    // Rows 0 and 1 are stored as the facing value and turn the external camera
                    // off; row 2 or above only turns the external camera on and leaves facing
                    // unchanged.
                    if (index5 <= 1) {
                        try {
                            // the settings registry has to be ready before camera values are written
                            Holder.ensureInitialized();
                            Holder.getInstance();
                            SettingsStore.putLong(screen5.getContext(), SettingKey.CameraFacing, index5);
                            Holder.ensureInitialized();
                            Holder.getInstance();
                            SettingsStore.putBoolean(screen5.getContext(), externalKey, false);
                            screen5.refreshSettings();
                            return;
                        } catch (SurveyException e9) {
                            int i7 = SettingsView.DEFAULT_MODE;
                            screen5.refreshSettings();
                            return;
                        }
                    } else {
                        try {
                            Holder.ensureInitialized();
                            Holder.getInstance();
                            SettingsStore.putBoolean(screen5.getContext(), externalKey, true);
                            screen5.refreshSettings();
                            return;
                        } catch (SurveyException e10) {
                            int i8 = SettingsView.DEFAULT_MODE;
                            screen5.refreshSettings();
                            return;
                        }
                    }
                } else {
                    return;
                }
            case 8:
                SettingsClickListener settings2 = (SettingsClickListener) obj;
                int index6 = AppUtils.getCheckedItemPosition2(dialog);
                // Only rows 0 to 2 are stored as the flash value; others are ignored.
                if (index6 >= 0 && index6 <= 2) {
                    try {
                        Holder.ensureInitialized();
                        Holder.getInstance();
                        SettingsStore.putLong(settings2.screen.getContext(), SettingKey.CameraFlash, index6);
                        settings2.screen.refreshSettings();
                        return;
                    } catch (SurveyException e11) {
                        SettingsView screen6 = settings2.screen;
                        int i9 = SettingsView.DEFAULT_MODE;
                        screen6.refreshSettings();
                        return;
                    }
                } else {
                    return;
                }
            case 9:
                SettingsClickListener settings3 = (SettingsClickListener) obj;
                int index7 = AppUtils.getCheckedItemPosition2(dialog);
                // Same pattern as action 8, for the focus mode setting.
                if (index7 >= 0 && index7 <= 2) {
                    try {
                        Holder.ensureInitialized();
                        Holder.getInstance();
                        SettingsStore.putLong(settings3.screen.getContext(), SettingKey.CameraFocusMode, index7);
                        settings3.screen.refreshSettings();
                        return;
                    } catch (SurveyException e12) {
                        SettingsView screen7 = settings3.screen;
                        int i10 = SettingsView.DEFAULT_MODE;
                        screen7.refreshSettings();
                        return;
                    }
                } else {
                    return;
                }
            case 10:
                SettingsClickListener settings4 = (SettingsClickListener) obj;
                int index8 = AppUtils.getCheckedItemPosition2(dialog);
                // Same pattern as action 8, for the fix mode setting.
                if (index8 >= 0 && index8 <= 2) {
                    try {
                        Holder.ensureInitialized();
                        Holder.getInstance();
                        SettingsStore.putLong(settings4.screen.getContext(), SettingKey.CameraFixMode, index8);
                        settings4.screen.refreshSettings();
                        return;
                    } catch (SurveyException e13) {
                        SettingsView screen8 = settings4.screen;
                        int i11 = SettingsView.DEFAULT_MODE;
                        screen8.refreshSettings();
                        return;
                    }
                } else {
                    return;
                }
            case 11:
                SettingsClickListener settings5 = (SettingsClickListener) obj;
                {
                    // Runs after the user confirms deleting all results.
                    DiagnosticsLogger.logAction(SettingsView.class, "User confirmed to delete all results!");
                    View resultsScreen = settings5.screen;
                    try {
                        // Eligible work specs are pruned first, then rows flagged 1 in the page
                        // table are reset to 0 with their second column set to NULL.
                        WorkSpecDao.pruneWorkSpecs(resultsScreen.getContext());
                        Context resultsContext = resultsScreen.getContext();
                        String table = String.valueOf(SurveyDatabase.pageTable);
                        WorkRequestBuilder scheduler = EventTable.sixthColumn;
                        Cursor cursor = SurveyDatabase.rawQuery2(resultsContext, "UPDATE " + table + " SET FLSBBBGFEJ=0, EEWOSGZPJI=NULL WHERE FLSBBBGFEJ=1");
                        // The cursor is stepped through to its end and then closed; any
                        // SurveyException in this branch is ignored.
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                do {
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }
                    } catch (SurveyException e14) {
                    }
                    return;
                }
            case 12:
                WorkRequestBuilder manager = WorkRequestBuilder.getInstance();
                SurveyRunner runner = (SurveyRunner) obj;
                Activity hostActivity = runner.activity;
                // The same lock guards the current run (manager.requestId) in AdminHomeView.
                // Holding it while cancelling and resetting keeps a reader from seeing the run
                // mid-change.
                ReentrantLock lock = (ReentrantLock) manager.primary;
                lock.lock();
                try {
                    // cancel the queued sync work by its unique name
                    WorkManager.getInstance(hostActivity).cancelUniqueWork("SyncWork");
                    // The unique work is cancelled even when no run is recorded; finish is called
                    // only when a run exists.
                    if (manager.requestId != null) {
                        manager.finish();
                    }
                    DiagnosticsLogger.logAction(WorkRequestBuilder.class, "Canceled work");
                } catch (Exception e) {
                    DiagnosticsLogger.logThrowable(WorkRequestBuilder.class, e);
                }
                lock.unlock();
                // Each click bumps the runner's cancel count; from the fourth click on, the
                // runner's callback is reset and any held ExternalActivity is finished with an
                // error.
                if (3 < (runner.cancelCount = runner.cancelCount + 1)) {
                    runner.callback.onReset();
                    TaggedHolder session = runner.holder;
                    if (session != null) {
                        int requestCode = ExternalActivity.RESULT_CODE_NONE;
                        ((ExternalActivity) session.target).finishWithError("Canceled");
                        return;
                    }
                    return;
                }
                return;
            case 13:
                // Opens the system location settings screen from the helper's activity.
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                ((SurveyLocationHelper) obj).activity.startActivity(intent);
                return;
            case 14:
                ((ClickActionListener) obj).onClick((View) null);
                return;
            case 15:
                // Forwards the click only when the ConfirmDialog has a listener.
                View.OnClickListener clickListener = ((ConfirmDialog) obj).clickListener;
                if (clickListener != null) {
                    clickListener.onClick((View) null);
                    return;
                }
                return;
            case 16:
                ((LaunchRunnable) obj).activity.finish();
                return;
            case 17:
                SurveyActivity activity = ((RestartDialogListener) obj).owner.activity;
                // Marks the survey busy and drops the stored dialog before either leaving through
                // the back handler or finishing the survey.
                activity.surveyBusy = true;
                activity.dialog = null;
                if (activity.backHandler != null) {
                    IndexListener handler = activity.backHandler;
                    handler.onIndexChanged(5);
                    return;
                }
                activity.finishSurvey(true, true, false, false);
                return;
            case 18:
                // Enqueues the upload from the host activity with false as the second argument.
                WorkRequestBuilder.getInstance().enqueueUploadWithFallback(((SurveyHost) obj).activity, false);
                return;
            default:
                ((SurveyAlarmActivity) obj).finish();
                return;
        }
    }
}
