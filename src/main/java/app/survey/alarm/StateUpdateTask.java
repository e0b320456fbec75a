package app.survey.alarm;

import android.app.AlertDialog;

import app.dialog.HiddenProgressDialog;

/**
 * Shows a change of the current run on the owner's UI thread. Kind 0 is the start of a run and
 * value its RunState; any other kind is a new message and value the message text.
 */
public final class StateUpdateTask implements Runnable
{
	public final int kind;

	public final SurveyRunner owner;

	public final Object value;

	public StateUpdateTask(int kind, SurveyRunner owner, Object value)
	{
		this.kind = kind;
		this.owner = owner;
		this.value = value;
	}

	@Override
	public void run()
	{
		switch (this.kind) {
			case 0: {
				// The runner follows this run from now on, so its outcome is reported here.
				RunState state = (RunState) this.value;
				this.owner.currentId = state.id;
				this.owner.cancelCount = 0;
				new DialogUpdateTask(this.owner, state.id, state.total, state.progress, state.message).run();
				return;
			}
			default: {
				// The message is applied only when a progress dialog exists.
				AlertDialog progressDialog = (HiddenProgressDialog) this.owner.dialogManager.progressDialog;
				if (progressDialog != null) {
					progressDialog.setMessage((String) this.value);
				}
				return;
			}
		}
	}
}
