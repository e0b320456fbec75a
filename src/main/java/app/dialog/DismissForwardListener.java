/*
 * View click handler that always dismisses the given AlertDialog first, then forwards the click to
 * the stored listener. The value of which decides how that listener is called.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * For which 0–4 the listener must be a DialogInterface.OnClickListener (a RestartDialogListener, or
 * a choice of AppUtils.showCustomDialog); for other values, a View.OnClickListener or null. The
 * wrong type throws ClassCastException.
 */
public final class DismissForwardListener implements View.OnClickListener {
    public final AlertDialog dialog;
    /**
     * Held as Object because its type depends on which; onClick casts it on each click.
     */
    public final Object listener;
    /**
     * Selects the forwarding style; values 0 through 4 all behave alike.
     */
    public final int which;

    public DismissForwardListener(AlertDialog alertDialog, Object listener, int i) {
        this.which = i;
        this.dialog = alertDialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        // Cases 0 to 4 call listener.onClick(dialog, 1) without a null check, so a null listener
        // there fails after the dialog has already been dismissed.
        switch (this.which) {
            case 0:
                Dialog dialog1 = this.dialog;
                dialog1.dismiss();
                ((DialogInterface.OnClickListener) this.listener).onClick(dialog1, 1);
                return;
            case 1:
                Dialog dialog2 = this.dialog;
                dialog2.dismiss();
                ((DialogInterface.OnClickListener) this.listener).onClick(dialog2, 1);
                return;
            case 2:
                Dialog dialog3 = this.dialog;
                dialog3.dismiss();
                ((DialogInterface.OnClickListener) this.listener).onClick(dialog3, 1);
                return;
            case 3:
                Dialog dialog4 = this.dialog;
                dialog4.dismiss();
                ((DialogInterface.OnClickListener) this.listener).onClick(dialog4, 1);
                return;
            case 4:
                Dialog dialog5 = this.dialog;
                dialog5.dismiss();
                ((DialogInterface.OnClickListener) this.listener).onClick(dialog5, 1);
                return;
            default:
                // For any other which, the original View is forwarded instead of the dialog, and a
                // null listener is skipped.
                this.dialog.dismiss();
                View.OnClickListener onClickListener = (View.OnClickListener) this.listener;
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                    return;
                }
                return;
        }
    }
}
