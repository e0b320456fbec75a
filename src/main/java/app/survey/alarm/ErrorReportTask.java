package app.survey.alarm;

import app.survey.export.AppHelper;
import app.survey.export.SurveyException;

import com.teltaria.engine.external.ExternalActivity;

/**
 * The dialog is always dismissed, but the error is reported only while code is still the owner's
 * current one.
 */
public final class ErrorReportTask implements Runnable 
{
	public final SurveyRunner owner;

	public final SurveyException error;

	public final int code;

	public final SurveyException cause;

	public ErrorReportTask(SurveyRunner owner, SurveyException error, int code, SurveyException cause) 
	{
		this.owner = owner;
		this.error = error;
		this.code = code;
		this.cause = cause;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void run() 
	{
		owner.clearPending();
		// always stop the progress dialog.. even before checking
		// if the error or sequence changed.. we should always stop the dialog
		owner.dialogManager.dismissProgress();
		if (this.error != null) {
			// An error carrying an older code is dropped without any message.
			if (owner.isCurrent(this.code)) {
				// pass the error to the external activity when there is one
				if (this.owner.holder != null) {
					ExternalActivity modal = (ExternalActivity) this.owner.holder.target;
					// An external caller is finished with the cause's user message, or with a
					// generic message when there is no cause.
					if (this.cause != null) {
						String message = this.cause.describe(modal);
						modal.finishWithError(message);
					} else {
						// we got an error, but not its cause?
						String message = AppHelper.getString(modal, 2131820810);
						modal.finishWithError(message);
					}
				} else {
					// Code 1 shows a different alert message from every other code. Both use the
					// same title resource.
					if (this.code == 1) {
						String message = AppHelper.getString(owner.activity, 2131820778);
						owner.dialogManager.showAlert(
							owner.activity, 
							2131820810, 
							message);
					} else {
						String message = AppHelper.getString(owner.activity, 2131820795);
						owner.dialogManager.showAlert(
							owner.activity, 
							2131820810, 
							message);
					}
				}
			}
		}
	}
}
