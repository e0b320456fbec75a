/*
 * Reacts to the outcome of a background task run for DeviceRegistrationScreen, with action 0 and
 * any other action taking separate paths. On success, action 0 either starts a survey download or
 * shows a confirmation dialog, and other actions launch SurveyActivity. Failures and exceptions
 * show dialogs whose listeners either redraw the owner's buttons or restart the admin flow. A
 * network retry counter is kept in owner.tapCountA.
 */
package app.admin;

import android.content.Intent;

import app.dialog.AppUtils;
import app.support.DownloadSurveysTask;
import app.support.SurveyTask;
import app.support.TaskCallback;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import app.view.SurveyHelper;

import com.teltaria.engine.activity.SurveyActivity;

/**
 * Handles authentication callback events for the auth/registration screen.
 */
public final class AuthCallback2 implements TaskCallback {
    public final DeviceRegistrationScreen owner;
    public final int action;

    public AuthCallback2(DeviceRegistrationScreen parent, int action) {
        this.action = action;
        this.owner = parent;
    }

    @Override
    public final void onSuccess(String message) {
        switch (action) {
            case 0:
                // A completed result resets the retry counter that onException counts with.
                owner.tapCountA = 0;
                // With STARTUPMODEAUTHTOSURVEY set, no dialog is shown. Surveys download at once
                // and report to the owner's secondProfileClickHandler.
                if (owner.getAdminActivity().getIntent().getBooleanExtra("STARTUPMODEAUTHTOSURVEY", false)) {
                    SurveyTask task = new DownloadSurveysTask(owner.getContext());
                    task.callback = owner.secondProfileClickHandler;
                    task.execute();
                } else {
                    String disclaimer = owner.getResources().getString(2131820725);
                    // A non-empty string resource replaces the task's message, and when
                    // showDisclaimer is set an empty message is passed instead.
                    String msg = disclaimer.length() > 0 ? disclaimer : message;
                    AppUtils.showOkDialogWithMessage(
                            owner.getContext(),
                            2131820579,
                            owner.showDisclaimer ? "" : msg,
                            new DialogClickHandler(this, 0)
                    );
                }
                break;

            default:
                // Launch main survey activity
                try {
                    // A failure to clear the current baseline id is only printed; the survey
                    // activity still starts.
                    SurveyHelper.setCurrentBaselineLocalId(owner.getContext(), -1L);
                } catch (SurveyException surveyException) {
                    surveyException.printStackTrace();
                }

                Intent intent = new Intent();
                intent.setClass(owner.getContext(), SurveyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                owner.getContext().startActivity(intent);
                owner.getAdminActivity().finish();
                break;
        }
    }

    @Override
    public final void onFailure(String message) {
        switch (action) {
            case 0:
                owner.tapCountA = 0;
                AppUtils.showOkDialogWithMessage(
                        owner.getContext(),
                        2131820578,
                        message,
                        new DialogClickHandler(this, 1)
                );
                break;
            default:
                AppUtils.showOkDialogWithMessage(
                        owner.getContext(),
                        2131820790,
                        message,
                        new RestartAdminClickListener(this, 0)
                );
                break;
        }
    }

    @Override
    public final void onException(SurveyException surveyException) {
        switch (action) {
            case 0:
                // Network exception handling
                if (AppUtils.isNetworkException(surveyException) &&
                        owner.tapCountA < 2) {
                    owner.tapCountA++;
                    AppUtils.showOkDialog(
                            owner.getContext(),
                            2131820810,
                            2131820773,
                            new DialogClickHandler(this, 2)
                    );
                } else {
                    // reset the counter
                    owner.tapCountA = 0;
                    SurveyResultExporter.showErrorDialog(owner.getContext(), surveyException, new SurveyClickHandler(14, this));
                }
                break;
            default:
                AppUtils.showOkDialog(
                        owner.getContext(),
                        2131820810,
                        2131820778,
                        new RestartAdminClickListener(this, 1)
                );
                break;

        }
    }

}
