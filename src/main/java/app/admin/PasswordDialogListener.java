/*
 * Dialog button handler for PasswordCallback mode 0. Modes 0 and 1, used by the success and
 * failure dialogs, call updateButtons(true); mode 2 and above, used by the network-retry dialog,
 * call updateButtons(false).
 */
package app.admin;

import android.content.DialogInterface;

public final class PasswordDialogListener
implements DialogInterface.OnClickListener
{
    public final int mode;
    public final PasswordCallback owner;

    public PasswordDialogListener(PasswordCallback owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (this.mode)
        {
        case 0: 
            owner.owner.updateButtons(true);
            return;
        case 1: 
            owner.owner.updateButtons(true);
            return;
        default:
            owner.owner.updateButtons(false);
            return;
        }
    }
}
