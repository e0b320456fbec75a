package app.survey.model;

/**
 * What a date question asks for, resolved in SettingRegistry.dateTypesByName.
 */
public enum DateTimeMode {
	Date,
	Time,
	DateAndTime
}
