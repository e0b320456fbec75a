package app.survey.widget;

/**
 * Host of a LegacySurveyHeader. The header's listeners reach the survey activity by casting the
 * host to SurveyHost, so the host declares no method of its own.
 */
public interface SurveyHeaderHost {
}
