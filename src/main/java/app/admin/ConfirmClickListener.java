/*
 * Button handler for the dialogs PageCallback shows after device authentication (mode 0 on
 * success, 1 on explicit failure, any other on a network retry prompt). Each mode refreshes the
 * page held by that callback.
 */
package app.admin;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final PageCallback page;
    public final int mode;
    
    public ConfirmClickListener(PageCallback page, int mode) {
        this.mode = mode;
        this.page = page;
    }
    
    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        switch (this.mode) {
            case 0:
                // Success: clear the password box; the page now shows the authenticated state.
                page.page.updateState(true, false);
                return;
                
            case 1:
                // Failure: the box is emptied first, because updateState with clearPassword false
                // would otherwise keep the rejected text.
                page.page.passwordField.setText("");
                page.page.updateState(false, false);
                return;
                
            default:
                page.page.updateState(false, false);
                return;
        }
    }
}
