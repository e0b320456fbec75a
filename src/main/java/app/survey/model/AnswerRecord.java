/*
 * Holds one stored answer to a question: its own record id, the question's id, a timestamp, a
 * completion flag, an optional score, code and text fields and a sort order. The constructor
 * leaves serverId null until it is assigned later. equals treats serverId like any other field, so
 * the same answer with and without a server id compares unequal.
 */
package app.survey.model;

import java.sql.Timestamp;

import app.font.SurveyStore;

public class AnswerRecord {

	/**
	 * The constructor does not set this, so every new record starts without a server id.
	 */
	public Long serverId = null;

	public final long		recordId;
	public final long		questionId;
	public Timestamp	timestamp;
	public boolean		complete;
	public Long			score;			// NULL if this answer does not have a score
	public final String		code;
	public final String		title;
	public final String		description;
	public final String		reference;
	public Long			sortOrder;

	public AnswerRecord(long recordId, long questionId, Timestamp timestamp, boolean complete, Long score,
			String code, String title, String description, String reference, Long sortOrder) {
		this.recordId = recordId;
		this.questionId = questionId;
		this.timestamp = timestamp;
		this.complete = complete;
		this.score = score;
		this.code = code;
		this.title = title;
		this.description = description;
		this.reference = reference;
		this.sortOrder = sortOrder;
	}
	/**
	 * A record counts as scored whenever score is non-null, so a score of 0 still counts.
	 */
	public final boolean	hasScore() { return score != null; }

	@Override
	public final boolean equals(Object other) {
		if (this == other) { return true; }
		if (!(other instanceof AnswerRecord)) { return false; }
		AnswerRecord	a2 = (AnswerRecord) other;
		if (!SurveyStore.equalLongs(this.serverId, a2.serverId)) { return false; }
		// Boxing recordId lets Long.equals compare it by value with the other record's autoboxed
		// id.
		if (!Long.valueOf(recordId).equals(a2.recordId)) { return false; }
		if (!Long.valueOf(questionId).equals(a2.questionId)) { return false; }
		if (!SurveyStore.equalTimestamps(timestamp, a2.timestamp)) { return false; }
		if (complete != a2.complete) { return false; }
		if (!SurveyStore.equalLongs(score, a2.score)) { return false; }
		if (!SurveyStore.equalStrings(code, a2.code)) { return false; }
		if (!SurveyStore.equalStrings(title, a2.title)) { return false; }
		if (!SurveyStore.equalStrings(description, a2.description)) { return false; }
		if (!SurveyStore.equalStrings(reference, a2.reference)) { return false; }
		if (!SurveyStore.equalLongs(sortOrder, a2.sortOrder)) { return false; }
		return true;
	}
}
