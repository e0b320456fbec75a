/*
 * Time-picker counterpart of the date listener: any hour or minute change flags the DateTimeScreen
 * as answered and reruns its validation.
 */
package com.teltaria.engine.surveyscreen;

import android.widget.TimePicker;

public final class TimeChangeListener implements TimePicker.OnTimeChangedListener {
    public final DateTimeScreen screen;

    public TimeChangeListener(DateTimeScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onTimeChanged(TimePicker picker, int hourOfDay, int minute) {
        this.screen.hasValue = true;
        this.screen.validateAnswer();
    }
}
