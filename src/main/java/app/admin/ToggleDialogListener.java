/*
 * Relays a dialog button press to the owner held by an AuthCallback3: ids 0 and 1 call
 * updateButtons(true), and any other id calls updateButtons(false).
 */
package app.admin;

import android.content.DialogInterface;

public final class ToggleDialogListener implements
		DialogInterface.OnClickListener {

	public final AuthCallback3 holder;
	public final int id;
	
	public ToggleDialogListener(AuthCallback3 holder,int id) {
		this.id = id;
		this.holder = holder;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(this.id) {
			case 0:
				holder.owner.updateButtons(true);
				break;
			case 1:
				holder.owner.updateButtons(true);
				break;
			default:
				holder.owner.updateButtons(false);
		}
	}
}
