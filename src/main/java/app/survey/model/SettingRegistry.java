package app.survey.model;

import java.util.TreeMap;

/**
 * Lookup tables from stored names to enum constants. Every map here ignores case in its keys.
 */
public abstract class SettingRegistry {

	/**
	 * The comparator is String.CASE_INSENSITIVE_ORDER, so the mixed casing of the keys below does
	 * not matter: "DateFormat" and "dateformat" find the same entry. A new key that differs from
	 * an existing one only in case replaces that entry. An unknown name gives null, and a null
	 * name throws NullPointerException.
	 */
	public static final TreeMap<String, QuestionSetting>	settingsByName = new TreeMap<String, QuestionSetting>(String.CASE_INSENSITIVE_ORDER);
	static {
		settingsByName.put("randomorder",	QuestionSetting.RandomOrder);
		settingsByName.put("minanswers",	QuestionSetting.MinAnswers);
		settingsByName.put("maxanswers",	QuestionSetting.MaxAnswers);
		settingsByName.put("otheranswerid",	QuestionSetting.OtherAnswerID);
		settingsByName.put("otherdeselectall",	QuestionSetting.OtherDeSelectAll);
		settingsByName.put("keyboardtype",	QuestionSetting.KeyboardType);
		settingsByName.put("regex",			QuestionSetting.RegEx);
		settingsByName.put("regexfailmessage", QuestionSetting.RegExFailMessage);
		settingsByName.put("customprefixtext", QuestionSetting.CustomPrefixText);
		settingsByName.put("customsuffixtext", QuestionSetting.CustomSuffixText);
		settingsByName.put("scaleminlabel",	QuestionSetting.ScaleMinLabel);
		settingsByName.put("scalemaxlabel",	QuestionSetting.ScaleMaxLabel);
		settingsByName.put("decimalplaces", QuestionSetting.DecimalPlaces);
		settingsByName.put("DateFormat",	QuestionSetting.DateFormat);
		settingsByName.put("DateDefault",	QuestionSetting.DateDefault);
		settingsByName.put("gridtype",		QuestionSetting.GridType);
		settingsByName.put("SelectableImages",	QuestionSetting.SelectableImages);

		settingsByName.put("ShowLabels",		QuestionSetting.ShowLabels);
		settingsByName.put("ImageURL",			QuestionSetting.ImageURL);
		settingsByName.put("ShowStaticImage",	QuestionSetting.ShowStaticImage);
		settingsByName.put("DisplayImageAboveText", QuestionSetting.DisplayImageAboveText);
		settingsByName.put("MinCharacters",		QuestionSetting.MinCharacters);
		settingsByName.put("MaxCharacters",		QuestionSetting.MaxCharacters);

		settingsByName.put("SelectListId",		QuestionSetting.SelectListId);
		settingsByName.put("ShowImagesAsRow",	QuestionSetting.ShowImagesAsRow);

		settingsByName.put("MaxLoopIterations",		QuestionSetting.MaxLoopIterations);
		settingsByName.put("LoopIdentityScreenId",	QuestionSetting.LoopIdentityScreenId);
		settingsByName.put("SmallImages",			QuestionSetting.SmallImages);

		settingsByName.put("Accuracy",				QuestionSetting.Accuracy);

		settingsByName.put("OverrideAllowedOnDevice",	QuestionSetting.OverrideAllowedOnDevice);
		settingsByName.put("DateTimeStamp",			QuestionSetting.DateTimeStamp);
		settingsByName.put("HideLoopOverview",		QuestionSetting.HideLoopOverview);

		settingsByName.put("Color",					QuestionSetting.Color);
		settingsByName.put("loopAddIterationLabel",	QuestionSetting.LoopAddIterationLabel);
		settingsByName.put("loopContinueSurveyLabel",	QuestionSetting.LoopContinueSurveyLabel);
		settingsByName.put("loopDefaultIterationLabel",	QuestionSetting.LoopDefaultIterationLabel);

		settingsByName.put("dropdownFilter",		QuestionSetting.DropDownFilter);
	}

	/**
	 * Keyed by a property's value, not its name; see QuestionProperty.getValueType.
	 */
	public static final TreeMap<String, ValueType>	valueTypesByName = new TreeMap<String, ValueType>(String.CASE_INSENSITIVE_ORDER);
	static {
		valueTypesByName.put("Text", ValueType.Text);
		valueTypesByName.put("Numeric", ValueType.Numeric);
		valueTypesByName.put("Email", ValueType.Email);
	}

	public static final TreeMap<String, DateType>	dateTypesByName = new TreeMap<String, DateType>(String.CASE_INSENSITIVE_ORDER);
	static {
		dateTypesByName.put("Date", DateType.Date);
		dateTypesByName.put("Time", DateType.Time);
		dateTypesByName.put("DateAndTime", DateType.DateAndTime);
	}

	/**
	 * Key text does not always match the constant: "LikertButton" gives RadioButton and
	 * "LikertCheckboxes" gives Checkboxes. For those two, a constant's name() is not a valid key.
	 */
	public static final TreeMap<String, LikertType>	likertTypesByName = new TreeMap<String, LikertType>(String.CASE_INSENSITIVE_ORDER);
	static {
		likertTypesByName.put("LikertButton", LikertType.RadioButton);
		likertTypesByName.put("LikertSlider", LikertType.LikertSlider);
		likertTypesByName.put("LikertCheckboxes", LikertType.Checkboxes);
	}
}
