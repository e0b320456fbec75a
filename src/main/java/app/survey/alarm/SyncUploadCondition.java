/*
 * Adapts a SyncUploadWorkManager into a CancelSignal: isCancelled returns the manager's isStopped
 * result. The kind value is kept and switched on, but it never changes the answer.
 */
package app.survey.alarm;

import app.http.CancelSignal;

import com.teltaria.engine.service.SyncUploadWorkManager;

public final class SyncUploadCondition implements CancelSignal
{
	public final int kind;

	public final SyncUploadWorkManager manager;

	public SyncUploadCondition(SyncUploadWorkManager manager, int kind) 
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
			default:
				return manager.isStopped();
		}
	}
}
