/*
 * Restarts the admin UI when a dialog button is pressed. Every id takes the same path: it starts
 * AdminActivity with FLAG_ACTIVITY_CLEAR_TASK from the owner's context, then finishes the owner's
 * current AdminActivity, so the new instance replaces it.
 */
package app.admin;

import android.content.DialogInterface;
import android.content.Intent;

import com.teltaria.engine.activity.AdminActivity;

public final class RestartDialogListener implements
		DialogInterface.OnClickListener {
	
	public final PasswordCallback screen;
	public final int id;
	
	public RestartDialogListener(PasswordCallback screen,int id) {
		this.id = id;
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (this.id) {
			case 0:
				Intent z = new Intent();
				z.setClass(this.screen.owner.getContext(), AdminActivity.class);
				z.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				this.screen.owner.getContext().startActivity(z);
				// Finishing comes after startActivity, so the owner's context is still usable for
				// the launch.
				this.screen.owner.getAdminActivity().finish();
				break;
			default:
				Intent y = new Intent();
				y.setClass(this.screen.owner.getContext(), AdminActivity.class);
				y.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				this.screen.owner.getContext().startActivity(y);
				this.screen.owner.getAdminActivity().finish();
		}
	}
}
