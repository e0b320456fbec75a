/*
 * Task callback with two modes for the startup authentication fragment. In auth-to-survey startup,
 * mode 0's success chains straight into a DownloadSurveysTask that reports to secondLoginCallback;
 * otherwise it shows a result dialog. Mode 0's network exceptions get up to two retry dialogs,
 * counted in attemptCount. The other mode ends the admin flow: on success it resets the current
 * baseline and launches SurveyActivity. On failure or exception it shows a dialog whose
 * AdminRedirectListener relaunches AdminActivity.
 */
package app.admin;

import com.teltaria.engine.R;

import android.content.Intent;

import app.dialog.AppUtils;
import app.support.DownloadSurveysTask;
import app.support.SurveyTask;
import app.support.TaskCallback;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import app.view.SurveyHelper;
import com.teltaria.engine.activity.SurveyActivity;

public final class SurveyStartCallback implements TaskCallback {
    public final int mode;
    public final StartupAuthFragment owner;

    public SurveyStartCallback(StartupAuthFragment owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onSuccess(final String successMessage) {
        final StartupAuthFragment fragment;
        final SurveyTask downloadTask;
        switch (this.mode) {
            case 0:
                fragment = this.owner;
                fragment.attemptCount = 0;
                if (fragment.getAdminActivity().getIntent().getBooleanExtra("STARTUPMODEAUTHTOSURVEY", false)) {
                    downloadTask = new DownloadSurveysTask(fragment.getContext());
                    // The download reports to a different fragment callback, so no dialog from
                    // this class appears in auth-to-survey mode.
                    downloadTask.callback = fragment.secondLoginCallback;
                    downloadTask.execute();
                } else {
                    String resultStr = fragment.getResources().getString(R.string.application_text_1045);
                    // A non-empty resource text overrides the task's message; a zero-length one
                    // lets the task's message through.
                    if (resultStr.length() <= 0) {
                        resultStr = successMessage;
                    }

                    // showIntro blanks the message, whichever text was chosen above.
                    AppUtils.showOkDialogWithMessage(fragment.getContext(), R.string.application_text_1026, fragment.showIntro ? "" : resultStr, new ResultDialogListener(this, 0));
                }
                return;
            default:
                fragment = this.owner;

                try {
                    // If storing the baseline id fails, the exception is only printed and
                    // SurveyActivity is still launched.
                    SurveyHelper.setCurrentBaselineLocalId(fragment.getContext(), -1L);
                } catch (SurveyException exception) {
                    exception.printStackTrace();
                }

                final Intent intent = new Intent();
                intent.setClass(fragment.getContext(), SurveyActivity.class);
                intent.setFlags(32768);
                // The survey activity is started before the admin activity is finished.
                fragment.getContext().startActivity(intent);
                fragment.getAdminActivity().finish();
        }
    }

    @Override
    public final void onException(final SurveyException exception) {
        final StartupAuthFragment fragment;
        switch (this.mode) {
            case 0:
                if (AppUtils.isNetworkException(exception)) {
                    final StartupAuthFragment retryFragment = this.owner;
                    final int count = retryFragment.attemptCount;
                    // Example: counts 0 and 1 show the retry dialog, and the count becomes 1, then
                    // 2. A third network exception in a row finds 2, resets the count and shows
                    // the full error dialog.
                    if (count < 2) {
                        retryFragment.attemptCount = count + 1;
                        AppUtils.showOkDialog(retryFragment.getContext(), R.string.application_text_1054, R.string.application_text_1022, new ResultDialogListener(this, 2));
                        return;
                    }
                }

                fragment = this.owner;
                fragment.attemptCount = 0;
                SurveyResultExporter.showErrorDialog(fragment.getContext(), exception, new SurveyClickHandler(10, this));
                return;
            default:
                // Mode 1 skips the retry logic for every exception and leads back to a fresh
                // AdminActivity once the dialog is dismissed.
                AppUtils.showOkDialog(this.owner.getContext(), R.string.application_text_1054, R.string.application_text_1034, new AdminRedirectListener(this, 1));
        }
    }

    @Override
    public final void onFailure(final String failureText) {
        final StartupAuthFragment fragment;
        switch (this.mode) {
            case 0:
                fragment = this.owner;
                fragment.attemptCount = 0;
                AppUtils.showOkDialogWithMessage(fragment.getContext(), R.string.application_text_1025, failureText, new ResultDialogListener(this, 1));
                return;
            default:
                AppUtils.showOkDialogWithMessage(this.owner.getContext(), R.string.application_text_1046, failureText, new AdminRedirectListener(this, 0));
        }
    }
}
