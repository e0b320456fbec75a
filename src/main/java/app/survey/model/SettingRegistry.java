/*
 * Static lookup tables that turn strings stored with question properties into enum values: setting
 * names to AnswerKind, value types to AttributeType, date modes to DateTimeMode and Likert
 * variants to AnswerType. The class is abstract and holds only static members, so it is used
 * without instances. Every map uses String.CASE_INSENSITIVE_ORDER, so lookups ignore case, and a
 * name that is not registered gets null from get.
 */
package app.survey.model;

import java.util.TreeMap;

public abstract class SettingRegistry {

	/**
	 * Each map is filled by the static block right below its declaration. Class initialisation
	 * runs these blocks in textual order, and a block placed above its field would not compile.
	 */
	public static final TreeMap<String, AnswerKind>	settingsByName = new TreeMap<String, AnswerKind>(String.CASE_INSENSITIVE_ORDER);
	static {
		settingsByName.put("randomorder",	AnswerKind.RandomOrder);
		settingsByName.put("minanswers",	AnswerKind.MinAnswers);
		settingsByName.put("maxanswers",	AnswerKind.MaxAnswers);
		settingsByName.put("otheranswerid",	AnswerKind.OtherAnswerID);
		settingsByName.put("otherdeselectall",	AnswerKind.OtherDeSelectAll);
		settingsByName.put("keyboardtype",	AnswerKind.KeyboardType);
		settingsByName.put("regex",			AnswerKind.RegEx);
		settingsByName.put("regexfailmessage", AnswerKind.RegExFailMessage);
		settingsByName.put("customprefixtext", AnswerKind.CustomPrefixText);
		settingsByName.put("customsuffixtext", AnswerKind.CustomSuffixText);
		settingsByName.put("scaleminlabel",	AnswerKind.ScaleMinLabel);
		settingsByName.put("scalemaxlabel",	AnswerKind.ScaleMaxLabel);
		settingsByName.put("decimalplaces", AnswerKind.DecimalPlaces);
		// Mixed-case keys like this one match lowercase input too, so get("dateformat") returns
		// DateFormat. A new key that differs from an existing one only in case would overwrite
		// that entry.
		settingsByName.put("DateFormat",	AnswerKind.DateFormat);
		settingsByName.put("DateDefault",	AnswerKind.DateDefault);
		settingsByName.put("gridtype",		AnswerKind.GridType);
		settingsByName.put("SelectableImages",	AnswerKind.SelectableImages);

		settingsByName.put("ShowLabels",		AnswerKind.ShowLabels);
		settingsByName.put("ImageURL",			AnswerKind.ImageURL);
		settingsByName.put("ShowStaticImage",	AnswerKind.ShowStaticImage);
		settingsByName.put("DisplayImageAboveText", AnswerKind.DisplayImageAboveText);
		settingsByName.put("MinCharacters",		AnswerKind.MinCharacters);
		settingsByName.put("MaxCharacters",		AnswerKind.MaxCharacters);

		settingsByName.put("SelectListId",		AnswerKind.SelectListId);
		settingsByName.put("ShowImagesAsRow",	AnswerKind.ShowImagesAsRow);

		settingsByName.put("MaxLoopIterations",		AnswerKind.MaxLoopIterations);
		settingsByName.put("LoopIdentityScreenId",	AnswerKind.LoopIdentityScreenId);
		settingsByName.put("SmallImages",			AnswerKind.SmallImages);

		settingsByName.put("Accuracy",				AnswerKind.Accuracy);

		settingsByName.put("OverrideAllowedOnDevice",	AnswerKind.OverrideAllowedOnDevice);
		settingsByName.put("DateTimeStamp",			AnswerKind.DateTimeStamp);
		settingsByName.put("HideLoopOverview",		AnswerKind.HideLoopOverview);

		settingsByName.put("Color",					AnswerKind.Color);
		settingsByName.put("loopAddIterationLabel",	AnswerKind.LoopAddIterationLabel);
		settingsByName.put("loopContinueSurveyLabel",	AnswerKind.LoopContinueSurveyLabel);
		settingsByName.put("loopDefaultIterationLabel",	AnswerKind.LoopDefaultIterationLabel);

		settingsByName.put("dropdownFilter",		AnswerKind.DropDownFilter);
	}

	/**
	 * QuestionProperty.getValueType reads this map with the property's value string.
	 */
	public static final TreeMap<String, AttributeType>	valueTypesByName = new TreeMap<String, AttributeType>(String.CASE_INSENSITIVE_ORDER);
	static {
		valueTypesByName.put("Text", AttributeType.Text);
		valueTypesByName.put("Numeric", AttributeType.Numeric);
		valueTypesByName.put("Email", AttributeType.Email);
	}

	/**
	 * The map resolves date mode names case-insensitively, so "dateandtime" matches DateAndTime.
	 */
	public static final TreeMap<String, DateTimeMode>	dateTypesByName = new TreeMap<String, DateTimeMode>(String.CASE_INSENSITIVE_ORDER);
	static {
		dateTypesByName.put("Date", DateTimeMode.Date);
		dateTypesByName.put("Time", DateTimeMode.Time);
		dateTypesByName.put("DateAndTime", DateTimeMode.DateAndTime);
	}

	/**
	 * Likert variants reuse general answer types: the button form becomes RadioButton and the
	 * checkbox form becomes Checkboxes, while only the slider maps to a Likert-specific type.
	 */
	public static final TreeMap<String, AnswerType>	likertTypesByName = new TreeMap<String, AnswerType>(String.CASE_INSENSITIVE_ORDER);
	static {
		likertTypesByName.put("LikertButton", AnswerType.RadioButton);
		likertTypesByName.put("LikertSlider", AnswerType.LikertSlider);
		likertTypesByName.put("LikertCheckboxes", AnswerType.Checkboxes);
	}
}
