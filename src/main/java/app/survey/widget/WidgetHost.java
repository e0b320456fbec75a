package app.survey.widget;

/**
 * Layout listener of a CaptureRelativeLayout. The layout reaches the survey activity by casting
 * the listener to SurveyHost, so the listener declares no method of its own.
 */
public interface WidgetHost {
}
