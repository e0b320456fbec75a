/*
 * Click handler for AuthCallback4's dialogs. The success dialog (mode 0) and the failure dialog
 * (mode 1) call updateFormState(true) on the startup fragment. Any other mode, which AuthCallback4
 * uses for its network-retry dialog, calls updateFormState(false).
 */
package app.admin;

import android.content.DialogInterface;

public final class ErrorDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final AuthCallback4 owner;

    public ErrorDialogListener(AuthCallback4 owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final AuthCallback4 callback;
        switch (this.mode) {
            case 0:
                callback = this.owner;
                StartupAuthFragment authFragment = callback.owner;
                int defaultMode = StartupAuthFragment.DEFAULT_MODE;
                authFragment.updateFormState(true);
                return;
            case 1:
                callback = this.owner;
                final StartupAuthFragment fragment = callback.owner;
                defaultMode = StartupAuthFragment.DEFAULT_MODE;
                fragment.updateFormState(true);
                return;
            default:
                callback = this.owner;
                final StartupAuthFragment streamFragment = callback.owner;
                defaultMode = StartupAuthFragment.DEFAULT_MODE;
                // Only the network-retry dialog, built with mode 2, reaches this branch.
                streamFragment.updateFormState(false);
        }
    }
}
