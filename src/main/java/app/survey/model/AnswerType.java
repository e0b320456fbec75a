package app.survey.model;

/**
 * How a grid question takes its answers, resolved in SettingRegistry.likertTypesByName. Entry has
 * no name there; it is the grid's fallback.
 */
public enum AnswerType {
	RadioButton,
	LikertSlider,
	Checkboxes,
	Entry
}
