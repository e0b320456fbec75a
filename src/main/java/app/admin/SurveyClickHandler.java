/*
 * Runs one of many click behaviours, picked by an integer kind fixed at construction, against a
 * host object that each case casts to its own type. Most cases reach an owner screen through the
 * host and ask it to refresh its buttons, form or settings state. Other cases change a table row
 * selection and load a survey, show an info dialog or a restart dialog, or open a result view for
 * a saved survey response. For that last case, startArchivedSurvey builds the view and wires its
 * listeners and a loader holding a ResultLoadTask. The click case then sets the activity, decides
 * the action button's visibility from settings, shows the view as an overlay and runs the task.
 */
package app.admin;

import com.teltaria.engine.R;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import app.controller.RestartDialogListener;
import app.controller.SurveyHost;
import app.controller.SurveyListener;
import app.dialog.AppUtils;
import app.dialog.DismissForwardListener;
import app.dispatch.ActionDispatcher;
import app.dispatch.ResultReport;
import app.dispatch.SurveyPageState;
import app.dispatch.SurveyViewController;
import app.dispatch.SurveyVisibilityHolder;
import app.dispatch.ViewUpdateRunnable;
import app.http.TaggedHolder;
import app.survey.alarm.AlarmResultLoader;
import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.job.Formatter2;
import app.survey.model.Question;
import app.survey.model.SurveyProperty;
import app.survey.model.SurveyResponse;
import app.survey.model.SurveySetting;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.SurveyEngineButton;
import mapping.JobTypeMapper;
import survey.SurveyUtils;
import surveyresult.AvailableSurveyListView;
import surveyresult.ConsumeLongClickListener;
import surveyresult.ResultActionCallback;
import surveyresult.ResultClickListener;
import surveyresult.ResultLoadTask;
import surveyresult.ResultViewHost;
import surveyresult.SavedSurveyListView;
import surveyresult.SurveyResultView;

// Click listener whose behaviour is chosen by kind; host is the object the handler acts on.
public final class SurveyClickHandler implements View.OnClickListener {

    /**
     * Selects the branch in onClick: values 0 through 28 each have a case, and any other value
     * falls into the default branch, which treats host as an AvailableSurveyListView.
     */
    public final int kind;
    /**
     * Its runtime type must match the cast made by the chosen kind, or onClick throws
     * ClassCastException; nothing checks this at construction.
     */
    public final Object host;

    /**
     * Both fields are final, so a handler keeps one behaviour for its whole life; a different
     * behaviour needs a new instance.
     */
    public SurveyClickHandler(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        // Every case ends in a return, so none falls through to the next; kinds that share a body
        // (1 and 4, 9 and 12, 13 and 16) do it with stacked labels.
        switch (kind) {
            case 0: {
                // The clicked view is cast to the row itself, so this kind only works when
                // registered on TableRow children of the host's survey table.
                TableRow row = (TableRow) v;
                SurveyListScreen host = (SurveyListScreen) this.host;

                // Clicking the row that is already selected does nothing at all.
                if (row != host.selectedRow) {
                    row.setBackgroundDrawable(host.selectedRowBackground);

                    if (host.selectedRow != null) {
                        int index = host.surveyTable.indexOfChild(host.selectedRow);
                        // Restores the striping of the previously selected row from its position
                        // in the table: an even index gets the dark background and an odd one the
                        // light background, e.g. index 3 gives 3 % 2 = 1, so light.
                        Drawable background = (index % 2 == 0) ? host.darkRowBackground : host.lightRowBackground;
                        host.selectedRow.setBackgroundDrawable(background);
                    }

                    // Both the new and the old row are invalidated so that both new backgrounds
                    // get repainted.
                    row.postInvalidate();
                    if (host.selectedRow != null) {
                        host.selectedRow.postInvalidate();
                    }

                    // The row tag carries the Question; a row without a tag only changes colour.
                    Question survey = (Question) row.getTag();
                    if (survey != null) {
                        // If the engine rejects the survey, the method returns before navigating,
                        // so the row stays highlighted but the screen does not change.
                        try {
                            SurveyEngine.getInstance(host.getContext()).setSurvey(survey);
                        } catch (SurveyException smException) {
                            return;
                        }
                        // Reached only after setSurvey succeeded.
                        host.navigator.showScreen(1, 2);
                    }
                }
                return;
            }
            // Kinds 1 through 4 all call updateButtons(false) on an owner, reached through a
            // different host type in each case.
            case 1:
            case 4: {
                ((AuthCallback3) host).owner.updateButtons(false);
                return;
            }
            case 2: {
                ((PasswordCallback) host).owner.updateButtons(false);
                return;
            }
            case 3: {
                ((HandlerView) ((AlarmResultLoader) host).target).updateButtons(false);
                return;
            }
            // Kinds 5 through 8 all reach an AdminSettingsPage and call updateState; they differ
            // in the first flag passed and in the host type holding the page.
            case 5: {
                AdminSettingsPage table1 = ((PageCallback) host).page;
                table1.updateState(false, false);
                return;
            }
            case 6: {
                AdminSettingsPage table2 = (AdminSettingsPage) ((ActionDispatcher) host).target;
                table2.updateState(true, false);
                return;
            }
            case 7: {
                AdminSettingsPage table4 = (AdminSettingsPage) ((TaggedHolder) host).target;
                // Cleared before updateState runs, so any read of the flag inside that call sees
                // false.
                table4.purchasePending = false;
                table4.updateState(false, false);
                return;
            }
            case 8: {
                AdminSettingsPage table3 = ((PageCallback) host).page;
                table3.updateState(true, false);
                return;
            }
            // Kinds 9 through 12 all call updateFormState(false) on a StartupAuthFragment; only
            // the callback type that holds the owner differs.
            case 9:
            case 12: {
                StartupAuthFragment task1 = ((PasswordCallback2) host).owner;
                task1.updateFormState(false);
                return;
            }
            case 10: {
                StartupAuthFragment task2 = ((SurveyStartCallback) host).owner;
                task2.updateFormState(false);
                return;
            }
            case 11: {
                StartupAuthFragment task3 = ((AuthCallback4) host).owner;
                task3.updateFormState(false);
                return;
            }
            // Kinds 13 through 16 all call updateButtonStates(false) on a
            // DeviceRegistrationScreen, reached through different host types.
            case 13:
            case 16: {
                DeviceRegistrationScreen screen = ((AuthCallback) host).owner;
                screen.updateButtonStates(false);
                return;
            }
            case 14: {
                DeviceRegistrationScreen screen3 = ((AuthCallback2) host).owner;
                screen3.updateButtonStates(false);
                return;
            }
            case 15: {
                DeviceRegistrationScreen screen = (DeviceRegistrationScreen) ((AlarmResultLoader) host).target;
                screen.updateButtonStates(false);
                return;
            }
            case 17: {
                // About dialog with version and licence button.
                Context context = ((InfoScreen) host).getContext();

                // The first button's listener is given this handler as its host.
                DialogClickListener positiveListener = new DialogClickListener(1, this);

                // The message is built from the app name, the text " Version " and the app
                // version; a newline and a fixed notice line are appended after it.
                String message = JobTypeMapper.builderOf(context.getResources().getString(R.string.app_name), " Version ").append(SurveyUtils.getAppVersion(context)).toString();
                message = Formatter2.concat(message, "\n");
                message = Formatter2.concat(message, "© Acme Survey Co 2023");

                DialogClickListener2 neutralListener = new DialogClickListener2(12);

                // The builder is only used to create the dialog; title, message and buttons are
                // set on the dialog afterwards.
                AlertDialog alertDialog = AppUtils.createAlertBuilder(context)
                        .create();

                alertDialog.setTitle(AppHelper.getString(context, R.string.info));
                alertDialog.setMessage(message);
                // Not cancelable, so the back key cannot close the dialog and it closes only
                // through its buttons.
                alertDialog.setCancelable(false);
                alertDialog.setButton("Open source licenses", positiveListener);
                // setButton2 fills the negative slot, so the close text appears on the second
                // button.
                alertDialog.setButton2(AppHelper.getString(context, R.string.close), neutralListener);

                alertDialog.show();

                return;
            }
            // Kinds 18 through 23 all call refreshSettings on a SettingsView; kind 21 reaches it
            // one level deeper, through the parent of an AutoNextConfirmListener.
            case 18: {
                SettingsView key = ((EngineHolderA) host).owner;
                key.refreshSettings();
                return;
            }
            case 19: {
                SettingsView key2 = ((EngineHolderA) host).owner;
                key2.refreshSettings();
                return;
            }
            case 20: {
                SettingsView key3 = ((EngineHolderA) host).owner;
                key3.refreshSettings();
                return;
            }
            case 21: {
                SettingsView key4 = ((AutoNextConfirmListener) host).parent.owner;
                key4.refreshSettings();
                return;
            }
            case 22: {
                SettingsView key5 = ((EngineHolderA) host).owner;
                key5.refreshSettings();
                return;
            }
            case 23: {
                SettingsView key6 = ((EngineHolderA) host).owner;
                key6.refreshSettings();
                return;
            }
            case 24: {
                // Restart dialog; offers saving the page only when partial saves are allowed.
                SurveyListener surveyListener = (SurveyListener) ((SurveyVisibilityHolder) host).extra;
                // A null listener in the holder means no dialog is shown.
                if (surveyListener != null) {
                    SurveyActivity activity = surveyListener.activity;
                    // With partial saves allowed, the three buttons (save page, discard page,
                    // cancel) map to RestartDialogListener actions 0, 1 and 2. Otherwise a
                    // two-button layout maps save page and cancel to actions 3 and 4.
                    if (activity.allowPartialSave) {
                        RestartDialogListener listener1 = new RestartDialogListener(surveyListener, 0);
                        RestartDialogListener listener2 = new RestartDialogListener(surveyListener, 1);
                        RestartDialogListener listener3 = new RestartDialogListener(surveyListener, 2);

                        AlertDialog.Builder dialogBuilder = AppUtils.createAlertBuilder(activity);

                        dialogBuilder.setTitle(AppHelper.getString(activity, R.string.restart_survey));
                        dialogBuilder.setCancelable(false);

                        View dialogView = View.inflate(activity, R.layout.dialog_question_revisit, null);
                        ((TextView) dialogView.findViewById(R.id.question)).setText(AppHelper.getString(activity, R.string.question_message));

                        Button button1 = (Button) dialogView.findViewById(R.id.button1);
                        button1.setText(AppHelper.getString(activity, R.string.save_page));

                        Button button2 = (Button) dialogView.findViewById(R.id.button2);
                        button2.setText(AppHelper.getString(activity, R.string.discard_page));

                        Button button3 = (Button) dialogView.findViewById(R.id.button3);
                        button3.setText(AppHelper.getString(activity, R.string.cancel));

                        dialogBuilder.setView(dialogView);

                        // The dialog is created before its buttons are wired, because each
                        // DismissForwardListener takes the dialog instance along with the restart
                        // listener.
                        AlertDialog alertDialog = dialogBuilder.create();

                        button1.setOnClickListener(new DismissForwardListener(alertDialog, listener1, 0));
                        button2.setOnClickListener(new DismissForwardListener(alertDialog, listener2, 1));
                        button3.setOnClickListener(new DismissForwardListener(alertDialog, listener3, 2));

                        alertDialog.show();
                    } else {
                        RestartDialogListener listener4 = new RestartDialogListener(surveyListener, 3);
                        RestartDialogListener listener5 = new RestartDialogListener(surveyListener, 4);

                        AlertDialog.Builder dialogBuilder = AppUtils.createAlertBuilder(activity);

                        dialogBuilder.setTitle(AppHelper.getString(activity, R.string.restart_survey));
                        dialogBuilder.setCancelable(false);

                        View dialogView = View.inflate(activity, R.layout.dialog_question_revisit_no_save, null);
                        ((TextView) dialogView.findViewById(R.id.question)).setText(AppHelper.getString(activity, R.string.question_message));

                        Button button1 = (Button) dialogView.findViewById(R.id.button1);
                        // In this layout button1 still shows the save-page text, but it is mapped
                        // to action 3.
                        button1.setText(AppHelper.getString(activity, R.string.save_page));

                        Button button2 = (Button) dialogView.findViewById(R.id.button2);
                        button2.setText(AppHelper.getString(activity, R.string.cancel));

                        dialogBuilder.setView(dialogView);

                        AlertDialog alertDialog = dialogBuilder.create();

                        button1.setOnClickListener(new DismissForwardListener(alertDialog, listener4, 3));
                        button2.setOnClickListener(new DismissForwardListener(alertDialog, listener5, 4));

                        alertDialog.show();
                    }
                }
                return;
            }
            case 25: {
                View question = ((SurveyPageState) host).question;
                if (question != null) {
                    // The work is posted to the question view's queue, so it runs after this click
                    // returns and not inside it; a null view skips it.
                    question.post(new ViewTaskRunnable(12, this));
                }
                return;
            }
            case 26: {
                // pendingData holds the SurveyHost here. When it is present, a two-button dialog
                // offers cancel and retry, and retry is bound to a DialogClickListener that holds
                // the host.
                SurveyHost viewHost = (SurveyHost) ((ResultReport) host).pendingData;
                if (viewHost != null) {
                    DialogClickListener2 neutralListener = new DialogClickListener2(16);
                    DialogClickListener positiveListener = new DialogClickListener(18, viewHost);

                    AppUtils.showTwoButtonDialog(viewHost.activity, R.string.email_fail, R.string.csv_fail, R.string.cancel, neutralListener, R.string.retry, positiveListener);
                }
                return;
            }
            case 27: {
                // Clears the activity's overlay first, then tells the optional close listener,
                // with false, to close the result view.
                TaggedHolder userHolder = (TaggedHolder) host;
                ((SurveyResultView) userHolder.target).activity.setOverlayView(null, null);
                ResultViewHost listener = ((SurveyResultView) userHolder.target).closeListener;
                if (listener != null) {
                    ((TaggedHolder) listener).closeResultView(false);
                }
                return;
            }
            case 28: {
                // Opens the result view for the tapped saved survey row.
                SavedSurveyListView resultsListView = (SavedSurveyListView) host;

                // Any result view that is already open is reset and dropped before a new one is
                // built, so the list holds at most one.
                if (resultsListView.resultView != null) {
                    resultsListView.resultView.reset();
                    resultsListView.resultView = null;
                }

                TableRow row = (TableRow) v;
                if (row != null) {
                    SurveyResponse surveyResponse = (SurveyResponse) row.getTag();
                    // An untagged row returns here, after the old view has already been reset.
                    if (surveyResponse == null) {
                        return;
                    }
                    resultsListView.resultView = startArchivedSurvey(surveyResponse, resultsListView.getContext());
                    // The list's callback becomes the view's close listener, so closing the view
                    // reports back to this list.
                    resultsListView.resultView.setOnResultViewClosedListener(resultsListView.callback);

                    SurveyResultView resultView = resultsListView.resultView;
                    // A single expression sets the view's activity from the list model and reads
                    // the trigger-email setting; the activity has to be set first because the next
                    // two reads go through its surveyController.
                    resultView.printable = (resultView.activity = resultsListView.model.activity).surveyController.getSetting(SurveySetting.AllowDeviceTriggerEmailResult);
                    resultView.contact = resultView.activity.surveyController.getSetting(SurveySetting.EmailResultAddresses);
                    resultView.exportable = resultView.activity.surveyController.getSetting(SurveySetting.AllowDeviceEmailResult);
                    SurveyProperty triggerEmailSetting = resultView.printable;
                    // The button is shown if either the trigger-email or the email setting is
                    // true; a missing setting counts as false. INVISIBLE keeps the button's layout
                    // space.
                    if (triggerEmailSetting != null && triggerEmailSetting.getBooleanValue()) {
                        resultView.button.setVisibility(View.VISIBLE);
                    } else {
                        SurveyProperty emailSetting = resultView.exportable;
                        if (emailSetting != null && emailSetting.getBooleanValue()) {
                            resultView.button.setVisibility(View.VISIBLE);
                        } else {
                            resultView.button.setVisibility(View.INVISIBLE);
                        }
                    }
                    resultView.activity.setOverlayView(resultView, resultView.emailListener);

                    SurveyViewController model = resultsListView.model;
                    View drawer = model.drawer;
                    if (drawer != null) {
                        // Posts the same drawer update that the default branch posts, and only
                        // when the drawer view exists.
                        drawer.post(new ViewUpdateRunnable(model, 3));
                    }

                    SurveyResultView shownView = resultsListView.resultView;
                    // The progress view is made visible before loading starts.
                    shownView.progressView.setVisibility(View.VISIBLE);
                    ResultReport loader = shownView.loader;
                    // The task runs only while showBadge is false; startArchivedSurvey sets it to
                    // false, so a freshly built view starts loading here, with badgeActive cleared
                    // first.
                    if (!loader.showBadge) {
                        loader.badgeActive = false;
                        ((ResultLoadTask) loader.pendingData).execute(new Void[0]);
                    }
                }
                return;
            }
            default: {
                TableRow question_row = (TableRow) v;
                AvailableSurveyListView questionView = (AvailableSurveyListView) host;
                // An unselected row gets the selected background. If it carries a Question and a
                // select listener exists, the engine switches to that record, the current survey
                // is finished, the background is reapplied and the drawer is reset and refreshed.
                if (question_row != questionView.selectedRow) {
                    question_row.setBackgroundDrawable(questionView.selectedBackground);
                    Question input = (Question) question_row.getTag();
                    if (input != null) {
                        if (questionView.selectListener != null) {
                            SurveyActivity activity2 = ((SurveyHost) questionView.selectListener).activity;
                            try {
                                // On a SurveyException the method returns before finishing the
                                // current survey, so only the row highlight has changed.
                                SurveyEngine.getInstance(activity2).updateSurveyId(input.recordId, true);
                            } catch (SurveyException smException2) {
                                return;
                            }
                            // Runs only after updateSurveyId succeeded, so the steps below work
                            // against the switched survey id.
                            activity2.finishSurvey(false, false, true, false);
                            activity2.backgroundHelper.applyBackground(activity2.surveyController);
                            SurveyViewController drawerController2 = activity2.drawerController;
                            drawerController2.reset();
                            SurveyViewController mDrawerMenu2 = activity2.drawerController;
                            View drawer2 = mDrawerMenu2.drawer;
                            if (drawer2 != null) {
                                drawer2.post(new ViewUpdateRunnable(mDrawerMenu2, 3));
                            }
                        }
                    }
                    return;
                } else {
                    // Tapping the row that is already selected only posts a drawer refresh.
                    SurveyViewController mDrawerMenu = questionView.model;
                    View drawer = mDrawerMenu.drawer;
                    if (drawer != null) {
                        drawer.post(new ViewUpdateRunnable(mDrawerMenu, 3));
                    }
                    return;
                }
            }
        }
    }

    // Builds and wires a result view for the given saved response.
    private static SurveyResultView startArchivedSurvey(SurveyResponse response, Context context) {
        SurveyResultView resultView = new SurveyResultView(context);
        // activity and closeListener start out null; the caller must set the activity before the
        // view is shown, because settings are read through it.
        resultView.activity = null;
        resultView.closeListener = null;
        resultView.emailListener = new ResultActionCallback(resultView);
        resultView.printPending = false;
        resultView.sharePending = false;

        // Listeners 0 and 1 go to the previous and next buttons; listener 2 becomes the action
        // button's click listener.
        ResultClickListener listener0 = new ResultClickListener(resultView, 0);
        ResultClickListener listener1 = new ResultClickListener(resultView, 1);

        // The callback is a kind-7 TaggedHolder bound to this view, and it is later stored in the
        // loader too.
        resultView.callback = new TaggedHolder(7, resultView);
        resultView.clickListener = new ResultClickListener(resultView, 2);
        resultView.printListener = new AlarmResultLoader(9, resultView);
        resultView.shareListener = new ResultActionCallback(resultView);
        resultView.survey = response;

        // The layout is inflated into resultView itself, so every findViewById below depends on
        // this call coming first.
        View.inflate(resultView.getContext(), R.layout.result, resultView);

        SurveyEngineButton button = (SurveyEngineButton) resultView.findViewById(R.id.previous);
        button.setOnClickListener(listener0);
        button = (SurveyEngineButton) resultView.findViewById(R.id.next);
        button.setOnClickListener(listener1);
        resultView.button = (SurveyEngineButton) resultView.findViewById(R.id.buttonText);
        resultView.button.setOnClickListener(resultView.clickListener);
        resultView.webView = (WebView) resultView.findViewById(R.id.webview);
        WebSettings settings = resultView.webView.getSettings();
        // Zoom controls together with overview mode and a wide viewport let the result page be
        // scaled to fit the screen.
        settings.setBuiltInZoomControls(true);
        resultView.webView.getSettings().setLoadWithOverviewMode(true);
        resultView.webView.getSettings().setUseWideViewPort(true);

        // Long clicks are both consumed by a listener and disabled on the web view.
        resultView.webView.setOnLongClickListener(new ConsumeLongClickListener());
        resultView.webView.setLongClickable(false);

        resultView.progressView = resultView.findViewById(R.id.progressBar);
        // The loader's pendingData holds the task, surveyData holds the context and badgeView
        // holds the response.
        ResultReport loader = new ResultReport();
        loader.activity = null;
        // Left false so that the click handler executes the task right after the view is shown.
        loader.showBadge = false;
        loader.badgeActive = false;
        ResultLoadTask task = new ResultLoadTask(loader);
        loader.pendingData = task;
        loader.surveyData = context;
        loader.badgeView = response;
        resultView.loader = loader;
        // Assigned last, once the callback exists, which replaces the null set when the loader was
        // created.
        loader.activity = resultView.callback;
        return resultView;
    }
}
