/*
 * Click handler for the dialogs that SurveyStartCallback's non-zero mode shows after a failure
 * (mode 0) or an exception (mode 1). Any click, in either mode, builds an intent for AdminActivity
 * with flags 32768 from the owning fragment's context. It starts that activity and then finishes
 * the current admin activity, so the admin flow restarts in a new activity.
 */
package app.admin;

import android.content.DialogInterface;
import android.content.Intent;

import com.teltaria.engine.activity.AdminActivity;

public final class AdminRedirectListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SurveyStartCallback owner;

    public AdminRedirectListener(SurveyStartCallback owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        SurveyStartCallback callback;
        switch (this.mode) {
            case 0:
                final Intent intent = new Intent();
                callback = this.owner;
                intent.setClass(callback.owner.getContext(), AdminActivity.class);
                intent.setFlags(32768);
                // The new activity is started before finish() is called on the old one, and both
                // calls go through the same owning fragment.
                callback.owner.getContext().startActivity(intent);
                callback.owner.getAdminActivity().finish();
                return;
            default:
                final Intent restartIntent = new Intent();
                callback = this.owner;
                restartIntent.setClass(callback.owner.getContext(), AdminActivity.class);
                restartIntent.setFlags(32768);
                callback.owner.getContext().startActivity(restartIntent);
                callback.owner.getAdminActivity().finish();
        }
    }
}
