package surveyresult;

/**
 * Told when the drawer's survey list asks to switch to another survey. The list reaches the survey
 * activity by casting the listener to SurveyHost, so the listener declares no method of its own.
 */
public interface ResultHostView {
}
