/*
 * Buttons of the confirmation asked before switching away from a non-zero server connection. Mode
 * 0 switches through AdminSettingsPage.switchMode; any other mode only refreshes the page, keeping
 * the password and the name.
 */
package app.admin;

import android.content.DialogInterface;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final ButtonClickListener owner;
    public final int mode;
    
    public ConfirmDialogListener(ButtonClickListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                AdminSettingsPage.switchMode(owner.page);
                return;
            
            default:
                AdminSettingsPage pg_default = owner.page;

                pg_default.updateState(false, false);
        }
    }
}
