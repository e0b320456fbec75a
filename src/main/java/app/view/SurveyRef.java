/*
 * Read-only reference to a survey: id, name, description and type.
 */
package app.view;

public interface SurveyRef {
	long getId();
	String getName();
	String getDescription();
	String getType();
}
