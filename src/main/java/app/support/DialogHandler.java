/*
 * Applies a task's stored dialog state to its progress dialog through a Handler, so the change
 * runs on the Looper of the thread that built the task, not on the worker running it. SurveyTask
 * keeps one handler per mode and posts an empty message after it updates the matching field: mode
 * 0 rebuilds the dialog, 1 copies dialogMessage, 2 copies maxProgress and 3 copies progress. Any
 * other mode hides the progress dialog and shows a non-cancellable alert with continue and cancel
 * buttons.
 */
package app.support;

import com.teltaria.engine.R;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.dialog.AppUtils;
import app.survey.export.AppHelper;

public final class DialogHandler extends Handler {

    public final int mode;
    public final SurveyTask task;

    public DialogHandler(final SurveyTask task, final int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public void handleMessage(
            final Message message) {
        switch (mode) {
            case 0: {
                // reinitialise the dialog
                task.dialog.dismiss();
                // Clearing the field first lets showDialog build a new dialog with the current
                // style and title.
                task.dialog = null;
                task.showDialog();

                break;
            }
            case 1: {
                // set the message
                task.dialog.setMessage(task.dialogMessage);

                break;
            }
            case 2: {
                // set the progress bar bounds
                task.dialog.setMax(task.maxProgress);

                break;
            }
            case 3: {
                // update progress bar
                task.dialog.setProgress(task.progress);

                break;
            }
            default: {
                // hide the dialog
                if (task.dialog != null) {
                    task.dialog.hide();
                }
                // the task's context
                final Context context = task.context;
                DialogClickListener dialogClickListener = new DialogClickListener(this, 0);
                DialogClickListener dialogClickListener1 = new DialogClickListener(this, 1);
                final AlertDialog dialog = AppUtils.createAlertBuilder(context).create();
                dialog.setTitle(null);
                dialog.setMessage(null);
                dialog.setCancelable(false);
                dialog.setButton(AppHelper.getString(context, R.string.generic_continue), dialogClickListener);
                dialog.setButton2(AppHelper.getString(context, R.string.generic_cancel), dialogClickListener1);
                dialog.show();
                break;
            }
        }
    }
}
