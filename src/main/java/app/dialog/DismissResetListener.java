/*
 * Button listener whose only effect, for every kind, is to set DialogManager.alertDialog to null.
 * The AlertDialog closes itself after a button click, and clearing the field lets showAlertDialog
 * open the next alert.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DismissResetListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DialogManager manager;

    public DismissResetListener(DialogManager dialogManager, int kind) {
        this.kind = kind;
        this.manager = dialogManager;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kinds 0 to 3 and the default are identical.
        switch (this.kind) {
            case 0:
                this.manager.alertDialog = null;
                return;
            case 1:
                this.manager.alertDialog = null;
                return;
            case 2:
                this.manager.alertDialog = null;
                return;
            case 3:
                this.manager.alertDialog = null;
                return;
            default:
                this.manager.alertDialog = null;
                return;
        }
    }
}
