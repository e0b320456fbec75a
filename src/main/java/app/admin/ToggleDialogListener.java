package app.admin;

import android.content.DialogInterface;

/**
 * Same outcome rule as DialogChoiceListener: ids 0 and 1 pass true, any other id false.
 */
public final class ToggleDialogListener implements
		DialogInterface.OnClickListener {

	public final HandlerViewHolder holder;
	public final int id;
	
	public ToggleDialogListener(HandlerViewHolder holder,int id) {
		this.id = id;
		this.holder = holder;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(this.id) {
			case 0:
				holder.view.onDialogClosed(true);
				break;
			case 1:
				holder.view.onDialogClosed(true);
				break;
			default:
				holder.view.onDialogClosed(false);
		}
	}
}
