package app.survey.model;

/**
 * Keys of a question's properties, resolved by name in SettingRegistry.settingsByName.
 */
public enum AnswerKind {
	RandomOrder,
	MinAnswers,
	MaxAnswers,
	OtherAnswerID,
	OtherDeSelectAll,
	KeyboardType,
	RegEx,
	RegExFailMessage,
	CustomPrefixText,
	CustomSuffixText,
	ScaleMinLabel,
	ScaleMaxLabel,
	DecimalPlaces,
	DateFormat,
	DateDefault,
	GridType,
	SelectableImages,
	ShowLabels,
	ImageURL,
	ShowStaticImage,
	DisplayImageAboveText,
	MinCharacters,
	MaxCharacters,
	SelectListId,
	ShowImagesAsRow,
	MaxLoopIterations,
	LoopIdentityScreenId,
	SmallImages,
	Accuracy,
	OverrideAllowedOnDevice,
	DateTimeStamp,
	HideLoopOverview,
	Color,
	LoopAddIterationLabel,
	LoopContinueSurveyLabel,
	LoopDefaultIterationLabel,
	DropDownFilter
}
