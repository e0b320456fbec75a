/*
 * Turns a dialog button click into a call to owner.owner.updateButtonStates, passing true for
 * actions 0 and 1 and false for any other action.
 */
package app.admin;

import android.content.DialogInterface;

public final class ToggleClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AuthCallback owner;

    public ToggleClickListener(AuthCallback authCallback, int action2) {
        this.action = action2;
        this.owner = authCallback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = DeviceRegistrationScreen.DEFAULT_FLAG;
        switch (this.action) {
            case 0:
                this.owner.owner.updateButtonStates(true);
                return;
            case 1:
                this.owner.owner.updateButtonStates(true);
                return;
            // Any action other than 0 or 1 passes false.
            default:
                this.owner.owner.updateButtonStates(false);
                return;
        }
    }
}
