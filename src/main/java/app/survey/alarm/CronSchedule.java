package app.survey.alarm;

import java.util.BitSet;
import java.util.Calendar;
import java.util.Locale;

/**
 * Fire times of a cron expression in the form SurveyAlarm.toSchedulerCron gives: seconds, minutes,
 * hours, day of month, month (1-12) and day of week (1 Sunday to 7 Saturday), with an optional
 * seventh year field that is ignored. Each field takes *, ?, a number, a range a-b, any of these
 * three followed by /n for every n-th value, and comma lists of these; months and weekdays may also
 * be written as JAN or MON.
 * A day matches when it matches the restricted one of day of month and day of week, or either of
 * them when both are restricted. Times are local.
 */
final class CronSchedule {

    /** Fire times are looked for this many days ahead or back. */
    private static final int SEARCH_DAYS = 366 * 5;

    private static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    private static final String[] DAYS = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    private final BitSet seconds = new BitSet(60);
    private final BitSet minutes = new BitSet(60);
    private final BitSet hours = new BitSet(24);
    private final BitSet daysOfMonth = new BitSet(32);
    private final BitSet months = new BitSet(13);
    private final BitSet daysOfWeek = new BitSet(8);
    private final boolean dayOfMonthRestricted;
    private final boolean dayOfWeekRestricted;

    /** Throws IllegalArgumentException for an expression it cannot read. */
    CronSchedule(String expression) {
        String[] fields = expression.trim().split("\\s+");
        if (fields.length < 6 || fields.length > 7) {
            throw new IllegalArgumentException("Cron expression needs 6 or 7 fields: \"" + expression + "\"");
        }
        parseField(fields[0], seconds, 0, 59, null);
        parseField(fields[1], minutes, 0, 59, null);
        parseField(fields[2], hours, 0, 23, null);
        dayOfMonthRestricted = parseField(fields[3], daysOfMonth, 1, 31, null);
        parseField(fields[4], months, 1, 12, MONTHS);
        // 8 is accepted as a second Sunday, the form a standard weekday 7 takes after the shift.
        dayOfWeekRestricted = parseField(fields[5], daysOfWeek, 1, 8, DAYS);
        if (daysOfWeek.get(8)) {
            daysOfWeek.clear(8);
            daysOfWeek.set(1);
        }
    }

    /** Returns whether the field restricts its values, that is, is neither * nor ?. */
    private static boolean parseField(String field, BitSet bits, int min, int max, String[] names) {
        if (field.equals("*") || field.equals("?")) {
            bits.set(min, max + 1);
            return false;
        }
        for (String part : field.split(",")) {
            int step = 1;
            String range = part;
            int slash = part.indexOf('/');
            if (slash >= 0) {
                step = parseValue(part.substring(slash + 1), 1, Integer.MAX_VALUE, null);
                range = part.substring(0, slash);
            }
            int from;
            int to;
            if (range.equals("*") || range.equals("?")) {
                from = min;
                to = max;
            } else {
                int dash = range.indexOf('-');
                if (dash >= 0) {
                    from = parseValue(range.substring(0, dash), min, max, names);
                    to = parseValue(range.substring(dash + 1), min, max, names);
                } else {
                    from = parseValue(range, min, max, names);
                    // "a/n" runs from a to the end of the field.
                    to = slash >= 0 ? max : from;
                }
            }
            if (from > to) {
                throw new IllegalArgumentException("Cron range runs backwards: \"" + part + "\"");
            }
            for (int value = from; value <= to; value += step) {
                bits.set(value);
            }
        }
        return true;
    }

    private static int parseValue(String text, int min, int max, String[] names) {
        if (names != null) {
            String upper = text.toUpperCase(Locale.US);
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(upper)) {
                    return min + i;
                }
            }
        }
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Cron value is not a number: \"" + text + "\"", e);
        }
        if (value < min || value > max) {
            throw new IllegalArgumentException("Cron value " + value + " is outside " + min + "-" + max);
        }
        return value;
    }

    private boolean dayMatches(Calendar calendar) {
        if (!months.get(calendar.get(Calendar.MONTH) + 1)) {
            return false;
        }
        boolean dayOfMonth = daysOfMonth.get(calendar.get(Calendar.DAY_OF_MONTH));
        boolean dayOfWeek = daysOfWeek.get(calendar.get(Calendar.DAY_OF_WEEK));
        if (dayOfMonthRestricted && dayOfWeekRestricted) {
            return dayOfMonth || dayOfWeek;
        }
        if (dayOfMonthRestricted) {
            return dayOfMonth;
        }
        if (dayOfWeekRestricted) {
            return dayOfWeek;
        }
        return true;
    }

    /** The first fire time strictly after the given time, or -1 when there is none ahead. */
    long next(long afterMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(afterMillis);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.SECOND, 1);
        for (int day = 0; day <= SEARCH_DAYS; day++) {
            if (dayMatches(calendar)) {
                int[] time = firstTimeFrom(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                if (time != null) {
                    return atTime(calendar, time);
                }
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            setTime(calendar, 0, 0, 0);
        }
        return -1L;
    }

    /** The last fire time at or before the given time, or -1 when there is none back. */
    long previous(long atOrBeforeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(atOrBeforeMillis);
        calendar.set(Calendar.MILLISECOND, 0);
        for (int day = 0; day <= SEARCH_DAYS; day++) {
            if (dayMatches(calendar)) {
                int[] time = lastTimeUpTo(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                if (time != null) {
                    return atTime(calendar, time);
                }
            }
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            setTime(calendar, 23, 59, 59);
        }
        return -1L;
    }

    private static void setTime(Calendar calendar, int hour, int minute, int second) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static long atTime(Calendar calendar, int[] time) {
        setTime(calendar, time[0], time[1], time[2]);
        return calendar.getTimeInMillis();
    }

    /** The earliest matching time of day at or after hour:minute:second, or null. */
    private int[] firstTimeFrom(int hour, int minute, int second) {
        for (int h = hours.nextSetBit(hour); h >= 0 && h < 24; h = hours.nextSetBit(h + 1)) {
            int fromMinute = h == hour ? minute : 0;
            for (int m = minutes.nextSetBit(fromMinute); m >= 0 && m < 60; m = minutes.nextSetBit(m + 1)) {
                int fromSecond = (h == hour && m == minute) ? second : 0;
                int s = seconds.nextSetBit(fromSecond);
                if (s >= 0 && s < 60) {
                    return new int[] {h, m, s};
                }
            }
        }
        return null;
    }

    /** The latest matching time of day at or before hour:minute:second, or null. */
    private int[] lastTimeUpTo(int hour, int minute, int second) {
        for (int h = hours.previousSetBit(hour); h >= 0; h = hours.previousSetBit(h - 1)) {
            int fromMinute = h == hour ? minute : 59;
            for (int m = minutes.previousSetBit(fromMinute); m >= 0; m = minutes.previousSetBit(m - 1)) {
                int fromSecond = (h == hour && m == minute) ? second : 59;
                int s = seconds.previousSetBit(fromSecond);
                if (s >= 0) {
                    return new int[] {h, m, s};
                }
            }
        }
        return null;
    }
}
