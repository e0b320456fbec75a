/*
 * View click handler that dismisses an AlertDialog and then, if a LaunchDialogListener was given,
 * calls it with that dialog and the constant 1, so the listener runs after the dialog has closed.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import app.controller.LaunchDialogListener;

public final class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final LaunchDialogListener listener;
    public final int which;

    public DismissClickListener(AlertDialog alertDialog, LaunchDialogListener launchDialogListener, int i) {
        this.which = i;
        this.dialog = alertDialog;
        this.listener = launchDialogListener;
    }

    @Override
    public final void onClick(View view) {
        // Both branches are identical; which changes neither the outcome nor the argument passed
        // on.
        switch (this.which) {
            case 0:
                Dialog dialog1 = this.dialog;
                dialog1.dismiss();
                LaunchDialogListener launchDialogListener = this.listener;
                // With a null listener, only the dismiss happens.
                if (launchDialogListener != null) {
                    launchDialogListener.onClick(dialog1, 1);
                    return;
                }
                return;
            default:
                Dialog dialog2 = this.dialog;
                dialog2.dismiss();
                LaunchDialogListener launchDialogListener2 = this.listener;
                if (launchDialogListener2 != null) {
                    launchDialogListener2.onClick(dialog2, 1);
                    return;
                }
                return;
        }
    }
}
