/*
 * Reacts to HandlerView's sign-in task and to a follow-up task; each outcome ends in a dialog, a
 * button update, a survey download or a switch to SurveyActivity. Both modes branch on the admin
 * activity's dialogController.visible. While it is visible, results go to dialogs whose listeners
 * later call updateButtons. Otherwise, mode 0 updates the buttons at once and the other mode stays
 * silent on errors. Network errors in mode 0 allow two retry prompts before the generic error
 * dialog.
 */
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
 * Task callback for HandlerView. Mode 0 follows the sign-in: it tracks retries in attemptsA and
 * either downloads surveys or reports the result. Any other mode opens SurveyActivity on success.
 */
public final class PasswordCallback
implements TaskCallback
{
    public final int mode;
    public final HandlerView owner;

    public PasswordCallback(HandlerView owner, int mode)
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
            owner.attemptsA = 0;
            // With the STARTUPMODEAUTHTOSURVEY extra, success skips the dialog and downloads
            // surveys, reporting to secondPasswordCallback.
            if (owner.getAdminActivity().getIntent().getBooleanExtra("STARTUPMODEAUTHTOSURVEY", false))
            {
                SurveyTask task = new DownloadSurveysTask(owner.getContext());
                task.callback = owner.secondPasswordCallback;
                task.execute();
            }
            else
            {
                // A configured message replaces the one from the server
                String configured = owner.getResources().getString(2131820725);
                // Only a non-empty resource string wins; an empty one keeps the server message.
                if (configured.length() > 0)
                {
                    message = configured;
                }
                if (owner.getAdminActivity().dialogController.visible)
                {
                    // autoStart blanks the message text. The session is cleared in this same call,
                    // right after the dialog is requested.
                    AppUtils.showOkDialogWithMessage(owner.getContext(), 2131820579, owner.autoStart ? "" : message, new PasswordDialogListener(this, 0));
                    SurveyEngine.clearSession(owner.getContext());
                }
                else
                {
                    // When the dialog controller is hidden, the session is not cleared and no
                    // dialog appears.
                    owner.updateButtons(true);
                }
            }
            return;
        default:
        {
            try
            {
                // Resets the current baseline id to -1 first. If that throws, the trace is printed
                // and SurveyActivity is still started.
                SurveyHelper.setCurrentBaselineLocalId(owner.getContext(), -1L);
            }
            catch (SurveyException e)
            {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            Context context = owner.getContext();
            intent.setClass(context, SurveyActivity.class);
            intent.setFlags(32768);
            owner.getContext().startActivity(intent);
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
            // The retry counter is reset on any plain failure, so a later network error starts
            // again from zero retries.
            owner.attemptsA = 0;
            if (owner.getAdminActivity().dialogController.visible)
            {
                AppUtils.showOkDialogWithMessage(owner.getContext(), 2131820578, message, new PasswordDialogListener(this, 1));
            }
            else
            {
                owner.updateButtons(true);
            }
            return;
        default:
            // While the dialog controller is not visible, failures and exceptions in this mode
            // do nothing.
            if (owner.getAdminActivity().dialogController.visible) {
                // RestartDialogListener receives mode 0 here and mode 1 in onException, so one
                // listener class can tell the two dialogs apart.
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
            if (owner.getAdminActivity().dialogController.visible)
            {
                if (AppUtils.isNetworkException(exception))
                {
                    // Worked example: counters 0 and 1 pass the check, become 1 and 2, and each
                    // shows a retry prompt. At 2 the check fails, so the third consecutive network
                    // error falls through, resets the counter and shows the error dialog.
                    int retries = owner.attemptsA;
                    // Offer up to two retries on network errors
                    if (retries < 2)
                    {
                        retries++;
                        owner.attemptsA = retries;
                        AppUtils.showOkDialog(owner.getContext(), 2131820810, 2131820773, new PasswordDialogListener(this, 2));
                        return;
                    }
                }
                owner.attemptsA = 0;
                SurveyResultExporter.showErrorDialog(owner.getContext(), exception, new SurveyClickHandler(2, this));
            }
            else
            {
                // With the dialog controller hidden, attemptsA is left unchanged.
                owner.updateButtons(false);
            }
            return;
        default:
            if (owner.getAdminActivity().dialogController.visible) {
                AppUtils.showOkDialog(owner.getContext(), 2131820810, 2131820778, new RestartDialogListener(this, 1));
            }
            return;
        }
    }
}
