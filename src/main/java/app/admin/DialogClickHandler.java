package app.admin;

import android.content.DialogInterface;

/**
 * Handles dialog click events for the auth/registration screen.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Actions 0 and 1 redraw the buttons with true, and any other action with false. Which button
     * was pressed is ignored. AuthCallback2 uses 0 after auth success, 1 after auth failure and 2
     * after a network retry prompt.
     */
    public final int action;
    public final AuthCallback2 parent;

    public DialogClickHandler(AuthCallback2 parent, int action) {
        this.action = action;
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                parent.owner.updateButtonStates(true);
                break;
            case 1:
                parent.owner.updateButtonStates(true);
                break;
            default:
                parent.owner.updateButtonStates(false);
                break;
        }
    }
}
