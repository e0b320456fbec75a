/*
 * Handles the admin page's buttons, with mode choosing the action. Mode 0 authenticates or updates
 * the name, mode 1 deauthorizes or opens the trial web page, and any other mode switches the
 * server connection. Each action reads the page's protectionEnabled flag and sets a guard flag
 * before starting an asynchronous SurveyTask. The flag is cleared here if validation fails, or
 * later by the task callback or a dialog listener, so a second tap in between does nothing.
 */
package app.admin;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.dialog.AppUtils;
import app.diagnostics.DiagnosticsLogger;
import app.support.DeauthTask;
import app.support.DeviceAuthTask;
import app.support.SurveyTask;
import app.support.UsernameUpdateTask;
import app.survey.SurveyUtils;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import work.runtime.WorkSpecDao;

public final class ButtonClickListener implements View.OnClickListener {
    public final AdminSettingsPage page;
    public final int mode;
    
    public ButtonClickListener(AdminSettingsPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }
    
    @Override
    public final void onClick(View v) {
        AdminSettingsPage pg = page;

        switch (mode) {
            case 0:
                // Not authenticated: send the typed password and device name through
                // DeviceAuthTask, guarded by pendingSubmit.
                if (!pg.protectionEnabled) {
                    if (!pg.pendingSubmit) {
                        pg.pendingSubmit = true;

                        // Every early return clears the guard; otherwise later taps would be
                        // ignored.
                        if (!AdminSettingsPage.isInputValid(pg)) {
                            pg.pendingSubmit = false;
                            return;
                        }

                        String password = pg.passwordField.getText().toString().trim();

                        // A blank password shows a dialog whose button (mode 0) refocuses the
                        // password box. Trimming is used only for the emptiness checks; the task
                        // receives the untrimmed field texts.
                        if (password.length() == 0) {
                            AppUtils.showOkDialog(pg.getContext(), 2131821189, 2131821188, new DialogActionListener(pg, 0));
                            pg.pendingSubmit = false;
                            return;
                        }

                        AdminSettingsPage.hideKeyboards(pg);
                        SurveyTask task = new DeviceAuthTask(pg.getContext(), pg.passwordField.getText().toString(), pg.secondaryField.getText().toString());
                        task.callback = pg.submitCallback;
                        task.execute();
                    }
                    return;
                }

                // Authenticated: only the device name can be sent, through UsernameUpdateTask,
                // under the pendingRequest guard.
                if (!pg.pendingRequest) {
                    pg.pendingRequest = true;

                    if (!AdminSettingsPage.isInputValid(pg)) {
                        pg.pendingRequest = false;
                        return;
                    }

                    AdminSettingsPage.hideKeyboards(pg);
                    SurveyTask pt_reset = new UsernameUpdateTask(pg.getContext(), pg.secondaryField.getText().toString());
                    pt_reset.callback = pg.resetCallback;
                    pt_reset.execute();
                }
                break;
            
            case 1:
                // Authenticated: deauthorize under the purchasePending guard. The count of
                // eligible WorkSpecs decides between two paths. If any remain, a three-button
                // dialog asks first, with DialogActionListener modes 1, 2 and 3 meaning upload,
                // delete-then-deauthorize, and cancel. Otherwise DeauthTask starts at once.
                if (pg.protectionEnabled) {
                    if (!pg.purchasePending) {
                        pg.purchasePending = true;
                        AdminSettingsPage.hideKeyboards(pg);

                        long recordCount = 0L;

                        try {
                            // If the count cannot be read, the guard is cleared and the error is
                            // shown before anything is deleted.
                            recordCount = WorkSpecDao.countEligibleWorkSpecs(pg.getContext());
                        } catch (SurveyException ex) {
                            pg.purchasePending = false;
                            SurveyResultExporter.showErrorDialog(pg.getContext(), ex, null);
                            return;
                        }

                        // Records remain: ask before continuing
                        if (recordCount > 0) {
                        // The count is narrowed to int to fill the formatted message.
                        String dialogMsg = AppHelper.getFormattedString(
                                2131820631, pg.getContext(), (int) recordCount);

                        AppUtils.showCustomDialog(pg.getContext(), dialogMsg,
                                new DialogActionListener(pg, 1),
                                new DialogActionListener(pg, 2),
                                new DialogActionListener(pg, 3));
                        } else {
                            // Nothing left, deauthorize directly
                            SurveyTask directDt = new DeauthTask(pg.getContext());
                            directDt.callback = pg.trialCallback;
                            directDt.execute();
                        }
                    }
                } else {
                    // Not authenticated: open a web page in a browser. A boolean resource decides
                    // whether the address is taken from a string resource instead of the built-in
                    // default.
                    String appUrl = "https://www.vendor.example/landing/free-trial/";

                    if (pg.getResources().getBoolean(2131034120)) {
                        appUrl = pg.getResources().getString(2131820734);
                    }

                    Intent browseIntent = new Intent("android.intent.action.VIEW", Uri.parse(appUrl));
                    pg.getAdminActivity().startActivity(browseIntent);
                }
                break;
            
            default:
                // Connection 0, or an id that cannot be read, switches immediately. Any other id
                // asks for confirmation first: ConfirmDialogListener mode 0 switches, and mode 1
                // only refreshes the page.
                int serverMode = 0;

                try {
                    pg.getContext();
                    serverMode = survey.SurveyUtils.getServerConnectionId();
                } catch (SurveyException ex) {
                    DiagnosticsLogger.logAppException(AdminSettingsPage.class, ex);
                }

                if (serverMode == 0) {
                    AdminSettingsPage.switchMode(pg);
                } else {
                    AppUtils.showConfirmDialog(pg.getContext(), 2131820599, 2131820598,
                            new ConfirmDialogListener(this, 0), new ConfirmDialogListener(this, 1));
                }
                return;
        }
    }
}
