/*
 * Handles both buttons of the alert that DialogHandler shows for its default mode. The continue
 * listener is built with mode 0 and the cancel listener with mode 1, and either button shows the
 * owning task's progress dialog again.
 */
package app.support;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final DialogHandler handler;

    public DialogClickListener(final DialogHandler handler, final int mode) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public void onClick(
        final DialogInterface dialog, final int which)
    {
        switch (mode) {
            case 0: {
                final SurveyTask task = handler.task;
                // getClass() makes a null task throw before its dialog is touched.
                task.getClass();
                task.getClass();
                // show the progress dialog again
                task.dialog.show();
                break;
            }
            default: {
                final SurveyTask task = handler.task;
                task.getClass();
                task.getClass();
                // show the progress dialog again
                task.dialog.show();
                break;
            }
        }
    }
}
