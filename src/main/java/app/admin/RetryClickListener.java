/*
 * Dismiss handler for dialogs raised by AuthCallback: it reaches the DeviceRegistrationScreen
 * through the callback's owner and calls updateButtonStates with true for mode 0 and false for any
 * other mode.
 */
package app.admin;

import android.content.DialogInterface;

public final class RetryClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final AuthCallback owner;

    public RetryClickListener(final AuthCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                // Reset interface state
                this.owner.owner.updateButtonStates(true);
                return;
            default:
                this.owner.owner.updateButtonStates(false);
                return;
        }
    }
}
