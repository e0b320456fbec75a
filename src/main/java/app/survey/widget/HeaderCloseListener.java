package app.survey.widget;

/**
 * Told when a view opened over the survey screens from the header is closed again, so the screen
 * beneath can carry on.
 */
public interface HeaderCloseListener {
    void onSurveyClosed();
}
