package app.admin;

import app.dialog.AppUtils;
import app.support.DeauthTask;
import app.support.SurveyTask;
import app.support.TaskCallback;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;

/**
 * Task callback for AuthView. Mode 0 starts DeauthTask on success and counts deauthRetries; any
 * other mode counts authRetries and reports the authentication result.
 */
public final class AuthCallback3
implements TaskCallback
{
    public final int mode;
    public final AuthView owner;

    public AuthCallback3(AuthView owner, int mode)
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
        {
            // Success clears the count, so a later network error gets its retries again.
            owner.deauthRetries = 0;
            SurveyTask task = new DeauthTask(owner.getContext());
            task.callback = owner.deauthCallback;
            task.execute();
            return;
        }
        default:
            owner.authRetries = 0;
            // Without an active dialog controller, no dialog is shown and the flow goes straight
            // to proceed.
            if (owner.getAdminActivity().dialogController.active)
            {
                // resetOnly picks the title. suppressMessage replaces the server message with an
                // empty string.
                AppUtils.showOkDialogWithMessage(owner.getContext(), owner.resetOnly ? 2131820589 : 2131820641, owner.suppressMessage ? "" : message, new ToggleDialogListener(this, 0));
            }
            else
            {
                owner.proceed(true);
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
        {
            boolean networkError = AppUtils.isNetworkException(exception);
            if (networkError)
            {
                // With the count at 0 or 1 the retry dialog appears and the count rises. At 2 the
                // third consecutive network error falls through to the error dialog and the count
                // resets to 0.
                int retries = owner.deauthRetries;
                // Offer up to two retries on network errors
                if (retries < 2)
                {
                    retries++;
                    owner.deauthRetries = retries;
                    AppUtils.showOkDialog(owner.getContext(), 2131820810, 2131820782, new ModeDialogListener(this, 1));
                    return;
                }
            }
            owner.deauthRetries = 0;
            SurveyResultExporter.showErrorDialog(owner.getContext(), exception, new SurveyClickHandler(1, this));
            return;
        }
        default:
            if (owner.getAdminActivity().dialogController.active)
            {
                if (AppUtils.isNetworkException(exception))
                {
                    int retries = owner.authRetries;
                    // Same limit as above: a count of 0 or 1 retries, and 2 shows the error
                    // dialog.
                    if (retries < 2)
                    {
                        retries++;
                        owner.authRetries = retries;
                        AppUtils.showOkDialog(owner.getContext(), 2131820810, 2131820774, new ToggleDialogListener(this, 2));
                        return;
                    }
                }
                owner.authRetries = 0;
                SurveyResultExporter.showErrorDialog(owner.getContext(), exception, new SurveyClickHandler(4, this));
            }
            else
            {
                owner.proceed(false);
            }
            return;
        }
    }

    @Override
    public final void onFailure(String message)
    {
        switch (this.mode)
        {
        case 0:
            // A failure response ends the retry sequence.
            owner.deauthRetries = 0;
            AppUtils.showOkDialogWithMessage(owner.getContext(), 2131820810, message, new ModeDialogListener(this, 0));
            return;
        default:
            owner.authRetries = 0;
            if (owner.getAdminActivity().dialogController.active)
            {
                AppUtils.showOkDialogWithMessage(owner.getContext(), owner.resetOnly ? 2131820588 : 2131820640, message, new ToggleDialogListener(this, 1));
            }
            else
            {
                owner.proceed(true);
            }
            return;
        }
    }
}
