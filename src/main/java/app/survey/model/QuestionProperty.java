/*
 * A named setting attached to a question record, stored as two strings and read through typed
 * helpers. The name resolves through SettingRegistry to an AnswerKind, and the value is read as a
 * boolean, an int or an AttributeType as the setting requires.
 */
package app.survey.model;

import app.font.SurveyStore;

public class QuestionProperty {

	public Long serverId = null;

	public final long	recordId;
	public			String	name;		// name of the property, see AnswerKind
	public			String	value;		// value of the property, interpreted based on the property

	public QuestionProperty(long recordId, String name, String value) {
		this.recordId = recordId;
		this.name = name;
		this.value = value;
	}

	/**
	 * The lookup ignores case, so "RegEx" and "regex" both resolve, and a name that is not in the
	 * map gives null.
	 */
	public final AnswerKind	getSetting()	{ return SettingRegistry.settingsByName.get(name); }
	/**
	 * Boolean.valueOf yields true only for "true" in any letter case; any other text, null
	 * included, yields false.
	 */
	public final boolean			getBooleanValue() {
		try {
			return Boolean.valueOf(value);
		} catch (Exception ex) {
			return false;
		}
	}
	/**
	 * Integer.valueOf rejects null, blank, padded or out-of-range text such as " 12" or
	 * "3000000000", and nDefault comes back for those, while "12" gives 12.
	 */
	public final int				getIntValue(int nDefault) {
		try {
			return Integer.valueOf(value);
		} catch (Exception ex) {
			return nDefault;
		}
	}
	/**
	 * Looks up the value, not the name, among Text, Numeric and Email, ignoring case.
	 */
	public final AttributeType getValueType() { return SettingRegistry.valueTypesByName.get(value); }

	@Override
	public final boolean equals(Object other) {
		if (this == other) { return true; }
		if (!(other instanceof QuestionProperty)) { return false; }
		QuestionProperty	qp2 = (QuestionProperty) other;
		if (!SurveyStore.equalLongs(this.serverId, qp2.serverId)) { return false; }
		if (!Long.valueOf(recordId).equals(qp2.recordId)) { return false; }
		if (!SurveyStore.equalStrings(name, qp2.name)) { return false; }
		if (!SurveyStore.equalStrings(value, qp2.value)) { return false; }
		return true;
	}
}
