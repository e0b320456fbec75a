/*
 * Runnable that resets the owner's pendingCount, shows the owner's progress dialog with titleId
 * and the owner's listener, and sets the bar to progress out of max. A non-null message then
 * replaces the dialog's text.
 */
package app.survey.alarm;

import android.app.AlertDialog;

import app.dialog.HiddenProgressDialog;

public final class DialogUpdateTask implements Runnable 
{
	public final SurveyRunner owner;

	public final int titleId;

	public final int progress;

	public final int max;

	public final String message;

	public DialogUpdateTask(SurveyRunner owner, int titleId, int progress, int max, String message) 
	{
		this.owner = owner;
		this.titleId = titleId;
		this.progress = progress;
		this.max = max;
		this.message = message;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void run() 
	{
		this.owner.pendingCount = 0;
		this.owner.dialogManager.showProgress(
			owner.activity, 
			this.titleId, 
			this.owner.listener);

		this.owner.dialogManager.updateProgress(
			this.progress, 
			this.max);
		if (this.message != null) {
			// progressDialog must be a HiddenProgressDialog or null, or the cast throws
			// ClassCastException; when it is null, the message is simply not shown.
			AlertDialog progressDialog = (HiddenProgressDialog) this.owner.dialogManager.progressDialog;
			if (progressDialog != null) {
				progressDialog.setMessage(this.message);
			}
		}
	}
}
