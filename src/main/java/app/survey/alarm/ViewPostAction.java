package app.survey.alarm;

import android.content.Intent;

import app.survey.export.AppHelper;

import com.teltaria.engine.R;
import com.teltaria.engine.external.ExternalActivity;

/**
 * Reports the end of a background run (WorkRequestBuilder.notifyResult) on the owner's UI thread.
 * The progress dialog is always closed. A completed run has changed the stored data, so the
 * owner's callback is told. The outcome itself is reported only while id is still the owner's
 * current run: an external caller is finished with SUCCESS true, or with the message as its
 * error; otherwise the message is shown in an alert.
 */
public final class ViewPostAction implements Runnable
{
	public final SurveyRunner owner;

	public final int id;

	public final boolean completed;

	public final String message;

	public ViewPostAction(SurveyRunner owner, int id, boolean completed, String message)
	{
		this.owner = owner;
		this.id = id;
		this.completed = completed;
		this.message = message;
	}

	@Override
	public void run()
	{
		owner.clearPending();
		owner.dialogManager.dismissProgress();
		if (this.completed && owner.callback != null) {
			owner.callback.onUpdate();
		}
		if (!owner.isCurrent(this.id)) {
			return;
		}
		if (owner.holder != null) {
			ExternalActivity modal = (ExternalActivity) owner.holder.target;
			if (this.completed) {
				Intent finalIntent = new Intent();
				finalIntent.putExtra("SUCCESS", true);
				modal.setResult(ExternalActivity.RESULT_CODE_NONE, finalIntent);
				modal.finish();
			} else {
				modal.finishWithError(this.message);
			}
			return;
		}
		String title = AppHelper.getString(owner.activity, this.completed ? R.string.app_name : R.string.error_title);
		owner.dialogManager.showAlertDialog(owner.activity, title, this.message);
	}
}
