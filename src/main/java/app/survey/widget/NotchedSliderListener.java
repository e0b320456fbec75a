package app.survey.widget;

import com.teltaria.engine.widget.ThemedNotchedSlider;

/**
 * Told when the selection of a ThemedNotchedSlider changes.
 */
public interface NotchedSliderListener {

    /** pressed is true while the thumb is held and false once it is released onto a notch. */
    void onSliderChanged(ThemedNotchedSlider slider, boolean pressed);
}
