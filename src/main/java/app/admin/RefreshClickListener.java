/*
 * Dialog button handler that refreshes the AdminSettingsPage held as the ActionDispatcher's
 * target. It clears the password box but keeps the device name. All three modes do the same thing,
 * and a target of any other type fails the cast.
 */
package app.admin;

import android.content.DialogInterface;

import app.dispatch.ActionDispatcher;

public final class RefreshClickListener implements DialogInterface.OnClickListener {
    public final ActionDispatcher page;
    public final int mode;
    
    public RefreshClickListener(ActionDispatcher page, int mode) {
        this.mode = mode;
        this.page = page;
    }
    
    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        switch (this.mode) {
            case 0:
                ((AdminSettingsPage) this.page.target).updateState(true, false);
                return;
            
            case 1:
                ((AdminSettingsPage) this.page.target).updateState(true, false);
                return;
            
            default:
                ((AdminSettingsPage) this.page.target).updateState(true, false);
        }
    }
}
