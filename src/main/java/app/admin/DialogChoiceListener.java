/*
 * Relays a dialog button press to the HandlerView held by the loader's target: ids 0 and 1 call
 * updateButtons(true), and any other id calls updateButtons(false).
 */
package app.admin;

import android.content.DialogInterface;

import app.survey.alarm.AlarmResultLoader;

public final class DialogChoiceListener implements
		DialogInterface.OnClickListener {
	
	public final AlarmResultLoader home;
	public final int id;
	
	public DialogChoiceListener(int id, AlarmResultLoader home) {
		this.id = id;
		this.home = home;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (id) {
			case 0:
				((HandlerView)this.home.target).updateButtons(true);
				break;
			case 1:
				((HandlerView)this.home.target).updateButtons(true);
				break;
			default:
				((HandlerView)this.home.target).updateButtons(false);
		}
		
	}
}
