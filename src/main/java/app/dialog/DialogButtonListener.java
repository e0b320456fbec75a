/*
 * Click handler for an AlertDialog button that dismisses the dialog and then forwards the click to
 * an optional DialogInterface.OnClickListener, so the dialog is already closed when that callback
 * runs.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final DialogInterface.OnClickListener listener;
    /**
     * Selects a branch in onClick; all branches behave the same, so any int is accepted.
     */
    public final int which;

    public DialogButtonListener(AlertDialog alertDialog, DialogInterface.OnClickListener onClickListener, int i) {
        this.which = i;
        this.dialog = alertDialog;
        this.listener = onClickListener;
    }

    @Override
    public final void onClick(View view) {
        // Whatever which holds, the listener always receives the constant 1 as its second
        // argument, never which itself. A listener that switches on that argument therefore sees
        // the same value for every button.
        switch (this.which) {
            case 0:
                Dialog dialog1 = this.dialog;
                dialog1.dismiss();
                DialogInterface.OnClickListener onClickListener = this.listener;
                // A null listener is allowed: the dialog is still dismissed and nothing else
                // happens.
                if (onClickListener != null) {
                    onClickListener.onClick(dialog1, 1);
                    return;
                }
                return;
            case 1:
                Dialog dialog2 = this.dialog;
                dialog2.dismiss();
                DialogInterface.OnClickListener onClickListener2 = this.listener;
                if (onClickListener2 != null) {
                    onClickListener2.onClick(dialog2, 1);
                    return;
                }
                return;
            case 2:
                Dialog dialog3 = this.dialog;
                dialog3.dismiss();
                DialogInterface.OnClickListener onClickListener3 = this.listener;
                if (onClickListener3 != null) {
                    onClickListener3.onClick(dialog3, 1);
                    return;
                }
                return;
            default:
                Dialog dialog4 = this.dialog;
                dialog4.dismiss();
                DialogInterface.OnClickListener onClickListener4 = this.listener;
                if (onClickListener4 != null) {
                    onClickListener4.onClick(dialog4, 1);
                    return;
                }
                return;
        }
    }
}
