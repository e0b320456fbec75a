/*
 * Dialog button handler for AuthCallback3 in mode 0. Mode 0 (the failure dialog) calls
 * HandlerView.updateButtons with true, and any other mode (the network-retry dialog) calls it with
 * false.
 */
package app.admin;

import android.content.DialogInterface;

public final class ModeDialogListener
implements DialogInterface.OnClickListener
{
    public final int mode;
    public final AuthCallback3 owner;

    public ModeDialogListener(AuthCallback3 owner, int mode)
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
        default:
            owner.owner.updateButtons(false);
            return;
        }
    }
}
