/*
 * Click handler for the dialogs that SurveyStartCallback's mode 0 shows. The result dialog (mode
 * 0) and the failure dialog (mode 1) call updateFormState(true) on the startup fragment. Any other
 * mode, used for the network-retry dialog, calls updateFormState(false).
 */
package app.admin;

import android.content.DialogInterface;

public final class ResultDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SurveyStartCallback owner;

    public ResultDialogListener(SurveyStartCallback owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final SurveyStartCallback callback;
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
