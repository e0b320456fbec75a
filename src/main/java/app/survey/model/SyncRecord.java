/*
 * A key/value entry with an update time and optional ids of the survey, question, response and
 * option it relates to. It declares no constructor, so callers use the default one and then assign
 * the public fields. Until then the boxed ids are null and the primitive fields are 0.
 */
package app.survey.model;

import app.font.SurveyStore;

public final class SyncRecord {
	public Long serverId;

	public long recordId;
	public long updatedAt;
	public String key;
	public String value;

	public Long surveyId;
	public Long questionId;
	public Long responseId;
	public Long optionId;

	@Override
	public final boolean equals(Object other) {
		if (this == other) { return true; }
		if (!(other instanceof SyncRecord)) { return false; }
		SyncRecord	r2 = (SyncRecord) other;
		if (!SurveyStore.equalLongs(this.serverId, r2.serverId)) { return false; }
		if (!Long.valueOf(recordId).equals(r2.recordId)) { return false; }
		if (!Long.valueOf(updatedAt).equals(r2.updatedAt)) { return false; }
		if (!SurveyStore.equalStrings(this.key, r2.key)) { return false; }
		if (!SurveyStore.equalStrings(this.value, r2.value)) { return false; }
		if (!SurveyStore.equalLongs(surveyId, r2.surveyId)) { return false; }
		if (!SurveyStore.equalLongs(questionId, r2.questionId)) { return false; }
		if (!SurveyStore.equalLongs(responseId, r2.responseId)) { return false; }
		return true;
	}
}
