/*
 * Records a span by its start and end offsets, a duration and an elapsed amount. Only elapsed and
 * the server id can change after construction. equals compares every field, the server id
 * included, and boxes the primitives so that Long.equals compares them by value.
 */
package app.survey.model;

import app.font.SurveyStore;

public class TimeSpan {
	public Long serverId = null;
	public final long	recordId;
	public final long	startOffset;
	public final long	endOffset;
	public final long	duration;
	public long			elapsed;

	public TimeSpan(long recordId, long startOffset, long endOffset, long duration, long elapsed) {
		this.recordId = recordId;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.duration = duration;
		this.elapsed = elapsed;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) { return true; }
		if (!(other instanceof TimeSpan)) { return false; }
		TimeSpan	t2 = (TimeSpan) other;
		if (!SurveyStore.equalLongs(this.serverId, t2.serverId)) { return false; }
		if (!Long.valueOf(recordId).equals(t2.recordId)) { return false; }
		if (!Long.valueOf(startOffset).equals(t2.startOffset)) { return false; }
		if (!Long.valueOf(endOffset).equals(t2.endOffset)) { return false; }
		if (!Long.valueOf(duration).equals(t2.duration)) { return false; }
		if (!Long.valueOf(elapsed).equals(t2.elapsed)) { return false; }
		return true;
	}
}
