/*
 * Adapts a SyncSurveyWorkManager into a CancelSignal: isCancelled returns true once the manager's
 * isStopped does. The stored kind is switched on, but the result does not depend on it.
 */
package app.survey.alarm;

import app.http.CancelSignal;

import com.teltaria.engine.service.SyncSurveyWorkManager;

public final class SyncSurveyCondition implements CancelSignal 
{
	public final int kind;

	public final SyncSurveyWorkManager manager;

	public SyncSurveyCondition(SyncSurveyWorkManager manager, int kind) 
	{
		this.kind = kind;
		this.manager = manager;
	}

	@Override
	public final boolean isCancelled()
	{
		// every kind checks the same worker state
		switch (kind) {
			case 0:
				return manager.isStopped();
			case 1:
				return manager.isStopped();
			default:
				return manager.isStopped();
		}
	}
}
