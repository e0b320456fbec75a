package app.view;

/**
 * A survey and version that the device profile lists.
 */
public interface SurveyRecord {
	long getSurveyId();
	long getSurveyVersion();
}
