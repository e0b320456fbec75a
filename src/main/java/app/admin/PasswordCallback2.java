/*
 * Task callback with two modes for the startup authentication fragment. Mode 0 tracks retries in
 * loginErrorCount: on success it starts a DeauthTask, and on failure it shows a message dialog.
 * The other mode tracks retries in lastAttemptCount and only ever shows dialogs. In both modes a
 * network exception shows a retry dialog at most twice in a row before the full error dialog. Mode
 * 0's dialogs are answered by RetryDialogListener and the other mode's by ConfirmDialogListener3.
 * Each counter is reset on success, on failure and when the full error dialog is shown.
 */
package app.admin;

import com.teltaria.engine.R;

import app.dialog.AppUtils;
import app.support.DeauthTask;
import app.support.SurveyTask;
import app.support.TaskCallback;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;

public final class PasswordCallback2 implements TaskCallback {
    public final int mode;
    public final StartupAuthFragment owner;

    public PasswordCallback2(StartupAuthFragment owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onSuccess(final String successMessage) {
        final StartupAuthFragment fragment;
        final SurveyTask loginTask;
        switch (this.mode) {
            case 0:
                fragment = this.owner;
                fragment.loginErrorCount = 0;
                // The follow-up DeauthTask reports to the fragment's endSessionCallback, not to this
                // callback.
                loginTask = new DeauthTask(fragment.getContext());
                loginTask.callback = fragment.endSessionCallback;
                loginTask.execute();
                return;
            default:
                fragment = this.owner;
                fragment.lastAttemptCount = 0;
                final String msg;
                // With showIntro set, the success dialog gets an empty message instead of the
                // task's text.
                if (fragment.showIntro) {
                    msg = "";
                } else {
                    msg = successMessage;
                }
                AppUtils.showOkDialogWithMessage(fragment.getContext(), R.string.application_text_1056, msg, new ConfirmDialogListener3(this, 0));
        }
    }

    @Override
    public final void onException(final SurveyException exception) {
        final StartupAuthFragment fragment;
        switch (this.mode) {
            case 0:
                if (AppUtils.isNetworkException(exception)) {
                    final StartupAuthFragment authFragment = this.owner;
                    final int count = authFragment.loginErrorCount;
                    // Example: counts 0 and 1 show the retry dialog, and the count becomes 1, then
                    // 2. A third network exception in a row finds 2 and shows the full error
                    // dialog instead.
                    if (count < 2) {
                        authFragment.loginErrorCount = count + 1;
                        AppUtils.showOkDialog(authFragment.getContext(), R.string.application_text_1054, R.string.application_text_1031, new RetryDialogListener(this, 1));
                        return;
                    }
                }

                // Non-network exceptions come straight here, whatever the count, and skip the
                // retry dialog.
                fragment = this.owner;
                fragment.loginErrorCount = 0;
                SurveyResultExporter.showErrorDialog(fragment.getContext(), exception, new SurveyClickHandler(9, this));
                return;
            default:
                if (AppUtils.isNetworkException(exception)) {
                    final StartupAuthFragment retryFragment = this.owner;
                    final int count = retryFragment.lastAttemptCount;
                    // Same two-retry limit as mode 0, but counted separately in lastAttemptCount,
                    // so the two modes do not share attempts.
                    if (count < 2) {
                        retryFragment.lastAttemptCount = count + 1;
                        // ConfirmDialogListener3 mode 2 is the branch that calls
                        // updateFormState(false) when the user clicks.
                        AppUtils.showOkDialog(retryFragment.getContext(), R.string.application_text_1054, R.string.application_text_1023, new ConfirmDialogListener3(this, 2));
                        return;
                    }
                }

                fragment = this.owner;
                fragment.lastAttemptCount = 0;
                SurveyResultExporter.showErrorDialog(fragment.getContext(), exception, new SurveyClickHandler(12, this));
        }
    }

    @Override
    public final void onFailure(final String failureText) {
        final StartupAuthFragment fragment;
        switch (this.mode) {
            case 0:
                fragment = this.owner;
                fragment.loginErrorCount = 0;
                // RetryDialogListener mode 0 re-enables the form once the user dismisses the
                // message.
                AppUtils.showOkDialogWithMessage(fragment.getContext(), R.string.application_text_1054, failureText, new RetryDialogListener(this, 0));
                return;
            default:
                fragment = this.owner;
                fragment.lastAttemptCount = 0;
                // ConfirmDialogListener3 mode 1 re-enables the form when this dialog is dismissed.
                AppUtils.showOkDialogWithMessage(fragment.getContext(), R.string.application_text_1055, failureText, new ConfirmDialogListener3(this, 1));
        }
    }
}
