package app.survey.widget;

/**
 * Told when the user taps a widget while it is disabled.
 */
public interface DisabledClickListener {

    void onDisabledClick();
}
