package app.survey.widget;

/**
 * Told when the selected interval of a ThemedIntervalSlider changes.
 */
public interface IntervalSelectionListener {

    /** pressed is true while the thumb is held and false once it is released. */
    void onIntervalChanged(int interval, boolean pressed);
}
