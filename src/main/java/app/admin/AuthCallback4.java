/*
 * Reports the outcome of a task to the startup authentication fragment, and starts the fragment's
 * scanner on refresh. Success and failure reset the fragment's loginErrorCount. On success, if the
 * device is not yet authenticated, AdminActivity is restarted in auth-to-survey mode; otherwise a
 * confirmation dialog is shown. A network exception shows a retry dialog at most twice in a row
 * before the full error dialog is shown and the counter is reset. ErrorDialogListener handles the
 * clicks on this class's own OK dialogs.
 */
package app.admin;

import com.teltaria.engine.R;

import android.content.Intent;

import app.controller.Refreshable;
import app.dialog.AppUtils;
import app.survey.SurveyUtils;
import app.support.TaskCallback;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import com.teltaria.engine.activity.AdminActivity;

public final class AuthCallback4 implements TaskCallback, Refreshable {
    public final StartupAuthFragment owner;

    public AuthCallback4(StartupAuthFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(final String successMessage) {
        final StartupAuthFragment authFragment = this.owner;
        authFragment.loginErrorCount = 0;

        boolean isAuthenticated = false;
        try {
            // If this check throws, the exception is only printed and flow falls through to the
            // success dialog below, as if the device were authenticated.
            isAuthenticated = SurveyUtils.isDeviceAuthenticated();
            if (!isAuthenticated) {
                final Intent intent = new Intent();
                intent.setClass(authFragment.getContext(), AdminActivity.class);
                intent.setFlags(32768);
                // The restarted AdminActivity reads this extra from its intent.
                // HandlerView.onBackPressed and SurveyStartCallback mode 0 check the same key.
                intent.putExtra("STARTUPMODEAUTHTOSURVEY", true);
                authFragment.getAdminActivity().finish();
                authFragment.getContext().startActivity(intent);
                return;
            }
        } catch (SurveyException exception) {
            exception.printStackTrace();
        }

        // With showIntro set, a fixed resource text replaces the message passed in by the task.
        AppUtils.showOkDialogWithMessage(authFragment.getContext(), R.string.application_text_1032, authFragment.showIntro ? authFragment.getResources().getString(R.string.application_text_1036) : successMessage, new ErrorDialogListener(this, 0));
    }

    /**
     * Runs once the camera permission is granted: starts the fragment's barcode scanner.
     */
    @Override
    public void refresh() {
        this.owner.cameraHolder.startScanner();
    }

    @Override
    public void onFailure(final String failureText) {
        final StartupAuthFragment authFragment = this.owner;
        authFragment.loginErrorCount = 0;
        AppUtils.showOkDialogWithMessage(authFragment.getContext(), R.string.application_text_1054, failureText, new ErrorDialogListener(this, 1));
    }

    @Override
    public void onException(final SurveyException exception) {
        final StartupAuthFragment authFragment;
        if (AppUtils.isNetworkException(exception)) {
            final StartupAuthFragment retryFragment = this.owner;
            // Example: counts 0 and 1 show the retry dialog, and the count becomes 1, then 2. A
            // third network exception in a row finds 2 and falls through to the full error dialog.
            if (retryFragment.loginErrorCount < 2) {
                ++retryFragment.loginErrorCount;
                AppUtils.showOkDialog(retryFragment.getContext(), R.string.application_text_1054, R.string.application_text_1031, new ErrorDialogListener(this, 2));
                return;
            }
        }

        authFragment = this.owner;
        authFragment.loginErrorCount = 0;
        // Reached for any non-network exception and after the retry limit. Resetting the counter
        // gives the next run of network exceptions its two retries again.
        SurveyResultExporter.showErrorDialog(authFragment.getContext(), exception, new SurveyClickHandler(11, this));
    }
}
