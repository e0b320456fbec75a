/*
 * Restarts the admin screen from a dialog button: it launches AdminActivity with 32768, which is
 * Intent.FLAG_ACTIVITY_CLEAR_TASK, through the context of the owner's owner, then finishes the
 * current admin activity. Both branches do the same thing, so action does not change the result.
 */
package app.admin;

import android.content.DialogInterface;
import android.content.Intent;

import com.teltaria.engine.activity.AdminActivity;

public final class RestartAdminClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AuthCallback2 owner;

    public RestartAdminClickListener(AuthCallback2 owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                Intent intent = new Intent();
                intent.setClass(this.owner.owner.getContext(), AdminActivity.class);
                // The clear-task flag makes the new AdminActivity replace the existing task's
                // activities.
                intent.setFlags(32768);
                this.owner.owner.getContext().startActivity(intent);
                // Finishing after starting the new instance closes the screen that showed the
                // dialog.
                this.owner.owner.getAdminActivity().finish();
                return;
            // Any action other than 0 runs the same restart.
            default:
                Intent restartIntent = new Intent();
                restartIntent.setClass(this.owner.owner.getContext(), AdminActivity.class);
                restartIntent.setFlags(32768);
                this.owner.owner.getContext().startActivity(restartIntent);
                this.owner.owner.getAdminActivity().finish();
                return;
        }
    }
}
