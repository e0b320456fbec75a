/*
 * Receives the outcome of the admin page's tasks: mode 0 handles device authentication and any
 * other mode the username update. Each outcome first clears the matching guard flag (pendingSubmit
 * or pendingRequest), then shows a dialog whose listener refreshes the page. Success and explicit
 * failure reset the retry counter. Network exceptions count up, with a short retry prompt for the
 * first two in a row; the third is shown in the full error dialog and the counter is reset.
 */
package app.admin;

import app.dialog.AppUtils;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import app.support.TaskCallback;

public final class PageCallback implements TaskCallback {
    public final AdminSettingsPage page;
    public final int mode;
    
    public PageCallback(AdminSettingsPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }
    
    @Override
    public final void onSuccess(String message) {
        switch (this.mode) {
            case 0:
                this.page.pendingSubmit = false;
                this.page.retryCountA = 0;
                AppUtils.showOkDialogWithMessage(this.page.getContext(), 2131821179, message, new ConfirmClickListener(this, 0));
                // The survey session is cleared right here after the dialog is shown, not from the
                // dialog's button.
                SurveyEngine.clearSession(this.page.getContext());
                break;
            
            default:
                this.page.pendingRequest = false;
                this.page.retryCountB = 0;
                AppUtils.showOkDialogWithMessage(this.page.getContext(), 2131821202, message, new ResetClickListener(this, 0));
                break;
        }
    }
    
    @Override
    public final void onException(SurveyException ex) {
        switch (this.mode) {
            case 0:
                this.page.pendingSubmit = false;
                if (AppUtils.isNetworkException(ex)) {
                    int retries = this.page.retryCountA;

                    // Example: with retryCountA at 0 and then 1, the prompt is shown and the count
                    // rises to 1 and then 2. At 2 the error dialog is shown and the count returns
                    // to 0.
                    if (retries >= 2) {
                        this.page.retryCountA = 0;
                        SurveyResultExporter.showErrorDialog(this.page.getContext(), ex, new SurveyClickHandler(5, this));
                        return;
                    }

                    this.page.retryCountA++;
                    AppUtils.showOkDialog(this.page.getContext(), 2131821203, 2131821178, new ConfirmClickListener(this, 2));
                    return;
                }

                // A non-network exception ends any run of network failures and goes straight to
                // the error dialog.
                this.page.retryCountA = 0;
                SurveyResultExporter.showErrorDialog(this.page.getContext(), ex, new SurveyClickHandler(5, this));
                return;
            
            default:
                this.page.pendingRequest = false;

                if (AppUtils.isNetworkException(ex)) {
                    int retries = this.page.retryCountB;

                    if (retries >= 2) {
                        this.page.retryCountB = 0;
                        SurveyResultExporter.showErrorDialog(this.page.getContext(), ex, new SurveyClickHandler(8, this));
                        return;
                    }

                    this.page.retryCountB++;
                    AppUtils.showOkDialog(this.page.getContext(), 2131821203, 2131821201, new ResetClickListener(this, 2));
                    return;
                }

                this.page.retryCountB = 0;
                SurveyResultExporter.showErrorDialog(this.page.getContext(), ex, new SurveyClickHandler(8, this));
                break;
        }
    }
    
    @Override
    public final void onFailure(String message) {
        switch (this.mode) {
            case 0:
                this.page.pendingSubmit = false;
                this.page.retryCountA = 0;
                // Explicit failure: ConfirmClickListener mode 1 empties the password box before
                // refreshing.
                AppUtils.showOkDialogWithMessage(this.page.getContext(), 2131821177, message, new ConfirmClickListener(this, 1));
                return;
            
            default:
                this.page.pendingRequest = false;
                this.page.retryCountB = 0;
                // ResetClickListener mode 1 refreshes with the typed name kept; the success
                // dialog's mode 0 reloads the stored name instead.
                AppUtils.showOkDialogWithMessage(this.page.getContext(), 2131821200, message, new ResetClickListener(this, 1));
                break;
        }
    }
}
