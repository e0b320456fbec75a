/*
 * Resolves the property names stored on a survey to SurveySetting values for
 * SurveyProperty.getSetting. A static block fills the map once during class initialisation. The
 * class is abstract and has only static members, so it is used without instances. Keys match the
 * constant names, and lookups ignore case, so stored names may vary in case. A name that is not in
 * the map yields null.
 */
package app.survey.model;

import java.util.TreeMap;

public abstract class SurveySettingRegistry {
	/**
	 * The TreeMap is ordered case-insensitively, so get("capturegpsinformation") returns
	 * CaptureGPSInformation. Iteration runs in alphabetical key order, whatever the order of
	 * insertion below.
	 */
	public static final TreeMap<String, SurveySetting>	settingsByName = new TreeMap<String, SurveySetting>(String.CASE_INSENSITIVE_ORDER);
	static {
		settingsByName.put("CaptureGPSInformation",	SurveySetting.CaptureGPSInformation);
		settingsByName.put("SurveyLanguage",		SurveySetting.SurveyLanguage);
		settingsByName.put("AllowHotAnswers",		SurveySetting.AllowHotAnswers);
		settingsByName.put("AllowAutoUploadOverride",SurveySetting.AllowAutoUploadOverride);
		settingsByName.put("AutoUploadAfterQty",	SurveySetting.AutoUploadAfterQty);
		settingsByName.put("HotAnswerEmailAddress",	SurveySetting.HotAnswerEmailAddress);
		settingsByName.put("WidgetTheme",			SurveySetting.WidgetTheme);
		settingsByName.put("FontColour",			SurveySetting.FontColour);
		settingsByName.put("SmallDeviceAnswerFontSize", SurveySetting.SmallDeviceAnswerFontSize);
		settingsByName.put("SmallDeviceQuestionFontSize", SurveySetting.SmallDeviceQuestionFontSize);
		settingsByName.put("LargeDeviceAnswerFontSize", SurveySetting.LargeDeviceAnswerFontSize);
		settingsByName.put("LargeDeviceQuestionFontSize", SurveySetting.LargeDeviceQuestionFontSize);
		settingsByName.put("BackgroundImageUrl",	SurveySetting.BackgroundImageUrl);
		settingsByName.put("LockScreenEnabled",		SurveySetting.LockScreenEnabled);
		settingsByName.put("LockScreenUnlockDelay",	SurveySetting.LockScreenUnlockDelay);
		settingsByName.put("LockScreenImageUrl",	SurveySetting.LockScreenImageUrl);
		// The insertion order here differs from the enum's declaration order, which has no effect
		// because the TreeMap sorts its keys.
		settingsByName.put("NavigationBarTheme",	SurveySetting.NavigationBarTheme);
		settingsByName.put("AlertWhenAutoUploadFails",	SurveySetting.AlertWhenAutoUploadFails);
		settingsByName.put("ShowProgressBarAtTop",	SurveySetting.ShowProgressBarAtTop);
		settingsByName.put("ShowProgressBarAtBottom",	SurveySetting.ShowProgressBarAtBottom);
		settingsByName.put("EnableAutoNext",		SurveySetting.EnableAutoNext);
		settingsByName.put("DisableBackButton",		SurveySetting.DisableBackButton);
		settingsByName.put("EnableReviewableResults", SurveySetting.EnableReviewableResults);
		settingsByName.put("AllowDeviceTriggerEmailResult", SurveySetting.AllowDeviceTriggerEmailResult);
		settingsByName.put("EmailResultAddresses",	SurveySetting.EmailResultAddresses);
		settingsByName.put("AllowDeviceEmailResult", SurveySetting.AllowDeviceEmailResult);
		settingsByName.put("AllowEmailResultOnSurveyComplete", SurveySetting.AllowEmailResultOnSurveyComplete);
		settingsByName.put("DisplaySurveyScore",	SurveySetting.DisplaySurveyScore);
		settingsByName.put("DisplaySurveyScoreTitle", SurveySetting.DisplaySurveyScoreTitle);
		settingsByName.put("DisplaySurveyScoreMessage", SurveySetting.DisplaySurveyScoreMessage);
		settingsByName.put("EnableTextToSpeech",	SurveySetting.EnableTextToSpeech);
		settingsByName.put("AllowSavingPartialResultOnExit", SurveySetting.AllowSavingPartialResultOnExit);
		settingsByName.put("ShowResumeSurveyDialog",	SurveySetting.ShowResumeSurveyDialog);
		settingsByName.put("DisableUploadResultFAB",	SurveySetting.DisableUploadResultFAB);
		// This is the only lowercase key, and case-insensitive matching still lets "Undefined"
		// resolve to SurveySetting.Undefined.
		settingsByName.put("undefined", SurveySetting.Undefined);
	}
}
