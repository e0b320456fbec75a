package app.admin;

import app.dialog.AppUtils;
import app.support.DeauthTask;
import app.support.SurveyTask;
import app.support.TaskCallback;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;

import com.teltaria.engine.R;

/**
 * Mode 0 uses tapCountC. Any other mode uses tapCountB.
 */
public final class AuthCallback implements TaskCallback {
    public final int mode;
    public final DeviceRegistrationScreen owner;

    public AuthCallback(final DeviceRegistrationScreen owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /** Callback for task success
     *
     * @param message       the message of the dialog*/
    @Override
    public final void onSuccess(String message) {
        switch (this.mode) {
            case 0:
                // Clear tap count
                this.owner.tapCountC = 0;

                // On success, the counter is reset and deauthentication starts.
                SurveyTask deauthTask = new DeauthTask(this.owner.getContext());
                deauthTask.callback = this.owner.videoOverlay;
                deauthTask.execute();
                return;
            default:
                // Clear tap count
                this.owner.tapCountB = 0;

                // Show a dialog to indicate success
                int dialogTitle;

                // The dialog title depends on authMode. When showDisclaimer is set, the
                // message text is replaced by an empty string.
                if (this.owner.authMode) {
                    // Profile switching
                    dialogTitle = R.string.auth_title_2;
                }
                else {
                    // Individual device
                    dialogTitle = R.string.auth_title;
                }
                AppUtils.showOkDialogWithMessage(this.owner.getContext(), dialogTitle, this.owner.showDisclaimer ? "" : message,
                        new ToggleClickListener(this, 0));
                return;
        }
    }

    /** Callback for task failure
     *
     * @param message       the message of the dialog*/
    @Override
    public final void onFailure(String message) {
        // A failure resets the retry counter before showing the message. Mode 0 dismisses through
        // RetryClickListener; the other mode uses ToggleClickListener.
        switch (this.mode) {
            case 0:
                // Clear tap count
                this.owner.tapCountC = 0;

                // Display error message dialog
                AppUtils.showOkDialogWithMessage(this.owner.getContext(), R.string.failed_to_connect_title, message,
                        new RetryClickListener(this, 0));
                return;
            default:
                // Clear tap count
                this.owner.tapCountB = 0;

                // Display error message dialog
                AppUtils.showOkDialogWithMessage(this.owner.getContext(), this.owner.authMode ? R.string.auth_failure_title_2 : R.string.auth_failure_title, message,
                        new ToggleClickListener(this, 1));
                return;
        }
    }

    /** Callback for task exception
     *
     * @param ex            thrown exception*/
    @Override
    public final void onException(SurveyException ex) {
        switch (this.mode) {
            case 0:
                // On a network exception, offer a retry up to two times
                if (AppUtils.isNetworkException(ex)) {
                    // Retry is offered only for network exceptions, and at most twice. Counter 0
                    // goes to 1, then 1 goes to 2. A third network exception falls through, resets
                    // the counter to 0 and shows the error dialog.
                    if (this.owner.tapCountC < 2) {
                        this.owner.tapCountC++;
                        AppUtils.showOkDialog(this.owner.getContext(), R.string.failed_to_connect_title,
                                R.string.failed_to_connect_message, new RetryClickListener(this, 1));

                        return;
                    }
                }
                // Clear tap count
                this.owner.tapCountC = 0;

                // Otherwise show the error dialog
                SurveyResultExporter.showErrorDialog(this.owner.getContext(), ex,
                        new SurveyClickHandler(13, this));
                return;
            default:
                // On a network exception, offer a retry up to two times
                if (AppUtils.isNetworkException(ex)) {
                    // This follows the same two-retry limit as mode 0, using tapCountB.
                    if (this.owner.tapCountB < 2) {
                        this.owner.tapCountB++;
                        AppUtils.showOkDialog(this.owner.getContext(), R.string.failed_to_connect_title,
                                R.string.auth_exception_message, new ToggleClickListener(this, 2));

                        return;
                    }
                }
                // Clear tap count
                this.owner.tapCountB = 0;

                // Otherwise show the error dialog
                SurveyResultExporter.showErrorDialog(this.owner.getContext(), ex,
                        new SurveyClickHandler(16, this));
                return;
        }
    }
}
