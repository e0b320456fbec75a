/*
 * Button handler for the dialogs shown after the username update. Mode 0 (success) refreshes with
 * the stored device name reloaded into the name box. Mode 1 and any other mode (failure, retry
 * prompt) keep the typed name. Every mode clears the password box when the device is not
 * authenticated.
 */
package app.admin;

import android.content.DialogInterface;

public final class ResetClickListener implements DialogInterface.OnClickListener {
    public final PageCallback page;
    public final int mode;
    
    public ResetClickListener(PageCallback page, int mode) {
        this.mode = mode;
        this.page = page;
    }
    
    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        switch (this.mode) {
            case 0:
                this.page.page.updateState(true, true);
                return;
            
            case 1:
                this.page.page.updateState(true, false);
                return;
            
            default:
                this.page.page.updateState(true, false);
        }
    }
}
