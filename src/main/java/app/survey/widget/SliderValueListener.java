package app.survey.widget;

/**
 * Value listener of a ThemedSlider. The slider reads the listener's screen itself when the user
 * lets go of the thumb, so the listener declares no method of its own.
 */
public interface SliderValueListener {
}
