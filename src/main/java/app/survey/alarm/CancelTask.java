/*
 * Runnable that closes the progress dialog of its owning SurveyRunner. Mode 0 only dismisses the
 * dialog. Any other mode first clears the owner's pending work and then dismisses the dialog. When
 * the owner has a holder, it also ends that holder's target ExternalActivity with a "Canceled"
 * error.
 */
package app.survey.alarm;

import com.teltaria.engine.external.ExternalActivity;

public final class CancelTask implements Runnable
{
	public final int mode;

	public final SurveyRunner owner;

	public CancelTask(SurveyRunner owner, int mode)
	{
		this.mode = mode;
		this.owner = owner;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void run() 
	{
		switch (mode) {
			case 0:
				owner.dialogManager.dismissProgress();
				return;

			default:
				owner.clearPending();
				owner.dialogManager.dismissProgress();
				// let the external activity know the work was canceled
				if (owner.holder != null) {
					((ExternalActivity) owner.holder.target).finishWithError("Canceled");
				}
				return;
		}
	}
}
