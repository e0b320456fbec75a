package com.teltaria.engine.surveyscreen;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Copies a wheel's new position into the screen's selectedDate. kind names the wheel: 0 the day
 * list of the date-time picker, 1 day, 2 month, 3 year, 4 hour, 5 minute, 6 am/pm. Any change
 * counts as an answer.
 */
public final class WheelChangeListener implements OnWheelChangedListener {
    public final DateTimeSurveyScreen screen;
    public final int kind;

    public WheelChangeListener(DateTimeSurveyScreen screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    @Override
    public final void onChanged(WheelView wheel, int oldValue, int newValue) {
        DateTimeSurveyScreen s = this.screen;
        Calendar cal = Calendar.getInstance();
        cal.setTime(s.selectedDate);
        switch (this.kind) {
            case 0: {
                // The day list runs from 1 January of the current year, one row a day.
                Calendar day = Calendar.getInstance();
                day.clear();
                day.set(s.currentYear, Calendar.JANUARY, 1);
                day.add(Calendar.DAY_OF_MONTH, newValue);
                cal.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
                break;
            }
            case 1:
                // Row 0 is day 1.
                cal.set(Calendar.DAY_OF_MONTH, newValue + 1);
                break;
            case 2:
                setMonthKeepingDay(cal, cal.get(Calendar.YEAR), newValue);
                break;
            case 3:
                // The year wheel spans currentYear - 1000 to currentYear + 1000.
                setMonthKeepingDay(cal, s.currentYear - 1000 + newValue, cal.get(Calendar.MONTH));
                break;
            case 4:
            case 6: {
                // Hour rows show 1 to 12; the am/pm wheel adds 12 for pm. 12 am is hour 0.
                int hour12 = s.hourWheel.getCurrentItem() + 1;
                boolean pm = s.amPmWheel.getCurrentItem() != 0;
                cal.set(Calendar.HOUR_OF_DAY, hour12 % 12 + (pm ? 12 : 0));
                break;
            }
            case 5:
                // Minute rows show 00 to 59.
                cal.set(Calendar.MINUTE, newValue);
                break;
            default:
                break;
        }
        s.selectedDate = cal.getTime();
        if (this.kind == 2 || this.kind == 3) {
            // The day wheel's length follows the month, for example 29 rows for February of a
            // leap year.
            s.initDayWheel();
        }
        s.hasValue = true;
        if (!s.isPanelLayout) {
            s.answerText.setVisibility(android.view.View.GONE);
        }
        s.updateSummary();
        s.validateAnswer();
    }

    /** Moves cal to year and month, pulling the day back to that month's last day if needed. */
    public static void setMonthKeepingDay(Calendar cal, int year, int month) {
        int day = cal.get(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }
}
