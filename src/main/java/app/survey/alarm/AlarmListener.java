package app.survey.alarm;

/**
 * Told about the background runs that a SurveyRunner follows for its activity: onUpdate when a
 * run has changed the stored data, onReset when a run was cancelled or reset.
 */
public interface AlarmListener {

    void onReset();

    void onUpdate();
}
