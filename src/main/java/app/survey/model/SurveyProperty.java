/*
 * A named setting attached to a survey record, stored as name and value strings. The name resolves
 * case-insensitively through SurveySettingRegistry to a SurveySetting, and the value is read as a
 * boolean or an int on demand.
 */
package app.survey.model;

import app.font.SurveyStore;

public class SurveyProperty {

	public Long serverId = null;

	public final long	recordId;
	public String	name;				// name of the property, see SurveySetting
	public String	value;				// value of the property, interpreted based on the property

	public SurveyProperty(long recordId, String name, String value) {
		this.recordId = recordId;
		this.name = name;
		this.value = value;
	}

	public final SurveySetting	getSetting()	{ return SurveySettingRegistry.settingsByName.get(name); }
	/**
	 * Boolean.valueOf gives true only for "true" in any letter case; null or any other text gives
	 * false.
	 */
	public final boolean		getBooleanValue() {
		try {
			return Boolean.valueOf(value);
		} catch (Exception ex) {
			return false;
		}
	}
	/**
	 * Unlike QuestionProperty, this takes no default from the caller, so text that Integer.valueOf
	 * rejects, such as null or "abc", gives 0.
	 */
	public final int			getIntValue() {
		try {
			return Integer.valueOf(value);
		} catch (Exception ex) {
			return 0;
		}
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) { return true; }
		if (!(other instanceof SurveyProperty)) { return false; }
		SurveyProperty	sp2 = (SurveyProperty) other;
		if (!SurveyStore.equalLongs(this.serverId, sp2.serverId)) { return false; }
		if (!Long.valueOf(recordId).equals(sp2.recordId)) { return false; }
		if (!SurveyStore.equalStrings(name, sp2.name)) { return false; }
		if (!SurveyStore.equalStrings(value, sp2.value)) { return false; }
		return true;
	}
}
