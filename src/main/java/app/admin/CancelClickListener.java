/*
 * Dialog button handler that clears purchasePending on the AdminSettingsPage held as the
 * TaggedHolder's target. It then refreshes the page, keeping both the password box and the name
 * box. Both modes do the same, and the cast requires the target to be an AdminSettingsPage.
 */
package app.admin;

import android.content.DialogInterface;

import app.http.TaggedHolder;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final TaggedHolder page;
    public final int mode;
    
    public CancelClickListener(TaggedHolder page, int mode) {
        this.mode = mode;
        this.page = page;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                AdminSettingsPage pg = (AdminSettingsPage) page.target;
                pg.purchasePending = false;

                pg.updateState(false, false);
                return;
            
            default:
                AdminSettingsPage pg_default = (AdminSettingsPage) page.target;
                pg_default.purchasePending = false;

                pg_default.updateState(false, false);
                return;
        }
    }
}
