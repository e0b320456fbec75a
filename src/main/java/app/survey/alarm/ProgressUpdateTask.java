package app.survey.alarm;

/**
 * Shows the current run's progress, count of total, in the owner's progress dialog.
 */
public final class ProgressUpdateTask implements Runnable
{
	public final SurveyRunner owner;

	public final int total;

	public final int progress;

	public ProgressUpdateTask(SurveyRunner owner, int total, int progress)
	{
		this.owner = owner;
		this.total = total;
		this.progress = progress;
	}

	@Override
	public void run()
	{
		this.owner.dialogManager.updateProgress(this.total, this.progress);
	}
}
