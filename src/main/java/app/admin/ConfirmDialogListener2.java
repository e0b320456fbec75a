package app.admin;

import android.content.DialogInterface;

import app.survey.alarm.AlarmResultLoader;

/**
 * Handles dialog interactions for the auth/registration screen.
 */
public final class ConfirmDialogListener2 implements DialogInterface.OnClickListener {
    public final int action;
    /**
     * parent.target is cast to DeviceRegistrationScreen, so the loader must target that screen.
     * Actions 0 and 1 redraw the buttons with true, and any other action with false, whichever
     * button was pressed.
     */
    public final AlarmResultLoader parent;

    public ConfirmDialogListener2(int action, AlarmResultLoader parent) {
        this.action = action;
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                ((DeviceRegistrationScreen)parent.target).updateButtonStates(true);
                break;

            case 1:
                ((DeviceRegistrationScreen)parent.target).updateButtonStates(true);
                break;

            default:
                ((DeviceRegistrationScreen)parent.target).updateButtonStates(false);
                break;
        }
    }
}
