package app.admin;

import android.content.Context;
import android.content.Intent;
import app.dialog.AppUtils;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import app.support.DownloadSurveysTask;
import app.support.SurveyTask;
import app.support.TaskCallback;
import app.view.SurveyHelper;
import com.teltaria.engine.activity.SurveyActivity;

/**
 * Task callback for AuthView. Mode 0 tracks startupRetries and either downloads surveys or reports
 * the result. Any other mode opens SurveyActivity on success.
 */
public final class PasswordCallback
implements TaskCallback
{
    public final int mode;
    public final AuthView owner;

    public PasswordCallback(AuthView owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onSuccess(String message)
    {
        switch (this.mode)
        {
        case 0:
            owner.startupRetries = 0;
            // With the STARTUPMODEAUTHTOSURVEY extra, success skips the dialog and downloads
            // surveys, reporting to downloadCallback.
            if (owner.getAdminActivity().getIntent().getBooleanExtra("STARTUPMODEAUTHTOSURVEY", false))
            {
                SurveyTask task = new DownloadSurveysTask(owner.getContext());
                task.callback = owner.downloadCallback;
                task.execute();
            }
            else
            {
                // A configured message replaces the one from the server
                String configured = owner.getResources().getString(2131820725);
                // An empty configured string keeps the server message.
                if (configured.length() > 0)
                {
                    message = configured;
                }
                if (owner.getAdminActivity().dialogController.active)
                {
                    AppUtils.showOkDialogWithMessage(owner.getContext(), 2131820579, owner.suppressMessage ? "" : message, new PasswordDialogListener(this, 0));
                    // The session is cleared right after the dialog is shown, before OK is
                    // pressed.
                    SurveyEngine.clearSession(owner.getContext());
                }
                else
                {
                    owner.proceed(true);
                }
            }
            return;
        default:
        {
            try
            {
                // -1 is stored as the baseline id. A failure is only printed, so SurveyActivity
                // still starts.
                SurveyHelper.setCurrentBaselineLocalId(owner.getContext(), -1L);
            }
            catch (SurveyException e)
            {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            Context context = owner.getContext();
            intent.setClass(context, SurveyActivity.class);
            // setFlags replaces all flags; 32768 equals Intent.FLAG_ACTIVITY_CLEAR_TASK (0x8000).
            intent.setFlags(32768);
            owner.getContext().startActivity(intent);
            // The admin activity finishes after SurveyActivity is started.
            owner.getAdminActivity().finish();
            return;
        }
        }
    }

    @Override
    public final void onFailure(String message)
    {
        switch (this.mode)
        {
        case 0: 
            // A failure response resets the retry count.
            owner.startupRetries = 0;
            if (owner.getAdminActivity().dialogController.active)
            {
                AppUtils.showOkDialogWithMessage(owner.getContext(), 2131820578, message, new PasswordDialogListener(this, 1));
            }
            else
            {
                owner.proceed(true);
            }
            return;
        default:
            // Without an active dialog controller, failures and exceptions in this mode do
            // nothing.
            if (owner.getAdminActivity().dialogController.active) {
                AppUtils.showOkDialogWithMessage(owner.getContext(), 2131820790, message, new RestartDialogListener(this, 0));
            }
            return;
        }
    }

    @Override
    public final void onException(SurveyException exception)
    {
        switch (this.mode)
        {
        case 0: 
            if (owner.getAdminActivity().dialogController.active)
            {
                if (AppUtils.isNetworkException(exception))
                {
                    // A count of 0 or 1 shows the retry dialog and increments it. At 2 the error
                    // dialog appears and the count resets to 0.
                    int retries = owner.startupRetries;
                    // Offer up to two retries on network errors
                    if (retries < 2)
                    {
                        retries++;
                        owner.startupRetries = retries;
                        AppUtils.showOkDialog(owner.getContext(), 2131820810, 2131820773, new PasswordDialogListener(this, 2));
                        return;
                    }
                }
                owner.startupRetries = 0;
                SurveyResultExporter.showErrorDialog(owner.getContext(), exception, new SurveyClickHandler(2, this));
            }
            else
            {
                owner.proceed(false);
            }
            return;
        default:
            if (owner.getAdminActivity().dialogController.active) {
                AppUtils.showOkDialog(owner.getContext(), 2131820810, 2131820778, new RestartDialogListener(this, 1));
            }
            return;
        }
    }
}
