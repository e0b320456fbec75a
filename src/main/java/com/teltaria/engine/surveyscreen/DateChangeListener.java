/*
 * Marks the owning DateTimeScreen as answered whenever its date picker changes, then revalidates;
 * the date itself is read from the picker later.
 */
package com.teltaria.engine.surveyscreen;

import android.widget.DatePicker;

public final class DateChangeListener implements DatePicker.OnDateChangedListener {
    public final DateTimeScreen screen;

    public DateChangeListener(DateTimeScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onDateChanged(DatePicker picker, int year, int month, int dayOfMonth) {
        this.screen.hasValue = true;
        this.screen.validateAnswer();
    }
}
