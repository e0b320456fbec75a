package app.admin;

import android.content.DialogInterface;

public final class ToggleClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final DetailHolderA owner;

    public ToggleClickListener(DetailHolderA detailHolderA, int action2) {
        this.action = action2;
        this.owner = detailHolderA;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = DeviceRegistrationScreen.DEFAULT_FLAG;
        // Actions 0 and 1 both enable the buttons. Any other value disables them.
        switch (this.action) {
            case 0:
                this.owner.screen.updateButtonStates(true);
                return;
            case 1:
                this.owner.screen.updateButtonStates(true);
                return;
            default:
                this.owner.screen.updateButtonStates(false);
                return;
        }
    }
}
