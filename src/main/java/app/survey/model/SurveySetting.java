/*
 * Survey-level settings named by SurveyProperty entries; SurveySettingRegistry maps a name to
 * every constant except Unimplemented.
 */
package app.survey.model;

public enum SurveySetting {
	CaptureGPSInformation,
	SurveyLanguage,
	AllowHotAnswers,
	AllowAutoUploadOverride,
	AutoUploadAfterQty,
	HotAnswerEmailAddress,
	WidgetTheme,
	NavigationBarTheme,
	FontColour,
	SmallDeviceAnswerFontSize,
	SmallDeviceQuestionFontSize,
	LargeDeviceAnswerFontSize,
	LargeDeviceQuestionFontSize,
	BackgroundImageUrl,
	LockScreenEnabled,
	LockScreenUnlockDelay,
	LockScreenImageUrl,
	AlertWhenAutoUploadFails,
	ShowProgressBarAtTop,
	ShowProgressBarAtBottom,
	EnableAutoNext,
	DisableBackButton,
	EnableReviewableResults,
	AllowDeviceTriggerEmailResult,
	EmailResultAddresses,
	AllowDeviceEmailResult,
	AllowEmailResultOnSurveyComplete,
	DisplaySurveyScore,
	DisplaySurveyScoreTitle,
	DisplaySurveyScoreMessage,
	EnableTextToSpeech,
	AllowSavingPartialResultOnExit,
	ShowResumeSurveyDialog,
	DisableUploadResultFAB,
	/**
	 * Reached through the registry key "undefined", which matches in any letter case.
	 */
	Undefined,
	/**
	 * No name in SurveySettingRegistry maps to this constant.
	 */
	Unimplemented
}
