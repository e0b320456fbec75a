/*
 * Handles the delete-all confirmation dialog. Mode 0 logs the confirmation and starts a
 * DeleteAllTask whose result goes to the screen's deleteMessage callback; any other mode only
 * re-enables the delete-all button.
 */
package app.admin;

import android.content.DialogInterface;
import app.diagnostics.DiagnosticsLogger;
import app.support.DeleteAllTask;
import app.support.SurveyTask;

public final class DeleteAllListener
implements DialogInterface.OnClickListener
{
    public final int mode;
    public final SettingsClickListener owner;

    public DeleteAllListener(SettingsClickListener owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (this.mode)
        {
        case 0:
        {
            DiagnosticsLogger.logAction(SettingsView.class, "User confirmed to delete all surveys!");
            SettingsView screen;
            SurveyTask task = new DeleteAllTask((screen = owner.screen).getContext());
            task.callback = screen.deleteMessage;
            task.execute();
            return;
        }
        default:
            // Only this branch touches the button, so the confirm path leaves its enabled state as
            // it was.
            owner.screen.deleteAllButton.setEnabled(true);
            return;
        }
    }
}
