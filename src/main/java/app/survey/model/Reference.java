/*
 * Links a source id to a target id within a record, with two optional extra ids that may be null.
 * equals compares every field, the server id included.
 */
package app.survey.model;

import app.font.SurveyStore;

public class Reference {
	public Long serverId = null;
	public final long	recordId;
	public final long	sourceId;
	public final long	targetId;
	public final Long	optionalSourceId;
	public final Long	optionalTargetId;

	public Reference(long recordId, long sourceId, long targetId, Long optionalSourceId, Long optionalTargetId) {
		this.recordId = recordId;
		this.sourceId = sourceId;
		this.targetId = targetId;
		this.optionalSourceId = optionalSourceId;
		this.optionalTargetId = optionalTargetId;
	}

	/**
	 * Builds a reference from a question and a response: recordId is q.screenId, sourceId is the
	 * response's serverId and targetId is q.id, with both optional ids null. r.serverId is
	 * unboxed, so the response must already have a server id.
	 */
	public Reference(Question2 q, SurveyResponse r) {
		this(q.screenId, r.serverId, q.id, null, null);
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) { return true; }
		if (!(other instanceof Reference)) { return false; }
		Reference	r2 = (Reference) other;
		if (!SurveyStore.equalLongs(this.serverId, r2.serverId)) { return false; }
		if (!Long.valueOf(recordId).equals(r2.recordId)) { return false; }
		if (!Long.valueOf(sourceId).equals(r2.sourceId)) { return false; }
		if (!Long.valueOf(targetId).equals(r2.targetId)) { return false; }
		if (!SurveyStore.equalLongs(optionalSourceId, r2.optionalSourceId)) { return false; }
		if (!SurveyStore.equalLongs(optionalTargetId, r2.optionalTargetId)) { return false; }
		return true;
	}
}
