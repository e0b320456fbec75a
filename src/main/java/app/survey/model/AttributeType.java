package app.survey.model;

/**
 * Value types of a question property, resolved in SettingRegistry.valueTypesByName. Screens switch
 * on the ordinal: 1 is numeric, 2 is e-mail.
 */
public enum AttributeType {
	Text,
	Numeric,
	Email
}
