package app.admin;

import app.dialog.AppUtils;
import app.support.DeauthTask;
import app.support.SurveyTask;
import app.support.TaskCallback;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;

/**
 * Task callback for HandlerView. Mode 0 follows the upload before a sign-out: it starts DeauthTask
 * on success and counts network retries in attemptsC. Any other mode follows a username change,
 * counts retries in attemptsB and reports the result.
 */
public final class AuthCallback3
implements TaskCallback
{
    public final int mode;
    public final HandlerView owner;

    public AuthCallback3(HandlerView owner, int mode)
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
            owner.attemptsC = 0;
            SurveyTask task = new DeauthTask(owner.getContext());
            task.callback = owner.alarmLoader;
            task.execute();
            return;
        }
        default:
            owner.attemptsB = 0;
            // While the activity is hidden (dialog controller not visible), no dialog is shown and
            // the buttons are updated straight away.
            if (owner.getAdminActivity().dialogController.visible)
            {
                // nameFieldVisible picks the title. autoStart replaces the server message with an
                // empty string.
                AppUtils.showOkDialogWithMessage(owner.getContext(), owner.nameFieldVisible ? 2131820589 : 2131820641, owner.autoStart ? "" : message, new ToggleDialogListener(this, 0));
            }
            else
            {
                owner.updateButtons(true);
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
                int retries = owner.attemptsC;
                // Offer up to two retries on network errors
                if (retries < 2)
                {
                    retries++;
                    owner.attemptsC = retries;
                    AppUtils.showOkDialog(owner.getContext(), 2131820810, 2131820782, new ModeDialogListener(this, 1));
                    return;
                }
            }
            owner.attemptsC = 0;
            SurveyResultExporter.showErrorDialog(owner.getContext(), exception, new SurveyClickHandler(1, this));
            return;
        }
        default:
            if (owner.getAdminActivity().dialogController.visible)
            {
                if (AppUtils.isNetworkException(exception))
                {
                    int retries = owner.attemptsB;
                    // Same limit as above: a count of 0 or 1 retries, and 2 shows the error
                    // dialog.
                    if (retries < 2)
                    {
                        retries++;
                        owner.attemptsB = retries;
                        AppUtils.showOkDialog(owner.getContext(), 2131820810, 2131820774, new ToggleDialogListener(this, 2));
                        return;
                    }
                }
                owner.attemptsB = 0;
                SurveyResultExporter.showErrorDialog(owner.getContext(), exception, new SurveyClickHandler(4, this));
            }
            else
            {
                owner.updateButtons(false);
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
            owner.attemptsC = 0;
            AppUtils.showOkDialogWithMessage(owner.getContext(), 2131820810, message, new ModeDialogListener(this, 0));
            return;
        default:
            owner.attemptsB = 0;
            if (owner.getAdminActivity().dialogController.visible)
            {
                AppUtils.showOkDialogWithMessage(owner.getContext(), owner.nameFieldVisible ? 2131820588 : 2131820640, message, new ToggleDialogListener(this, 1));
            }
            else
            {
                owner.updateButtons(true);
            }
            return;
        }
    }
}
