/*
 * Mutable model of one survey alarm, which AlarmParser fills field by field; toSchedulerCron
 * rewrites its cron text into a form whose first field is seconds.
 */
package app.survey.alarm;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public final class SurveyAlarm
{
    public long surveyId;
    public int alarmId;
    public String cron;
    public String title;
    public String message;
    public String acceptText;
    public String remindText;
    public String silenceText;
    public int reminderCount;
    public int reminderDelay;
    public int windowOffset;
    public int windowDuration;
    public int resultLimit;
    public String limitTitle;
    public String limitMessage;

    /**
     * Requires a non-null cron. With five fields, a leading "0 " seconds field is added, a
     * day-of-month of * becomes ?, and each day of week goes up by one: "30 8 * * 1,3" becomes "0
     * 30 8 ? * 2,4". A six-field "0 30 8 * * 1" becomes "0 30 8 ? * 2".
     */
    public final String toSchedulerCron()
    {
        String cron = this.cron;
        if (cron.length() != 0) {
            List<String> parts = Arrays.asList(cron.split(" "));
            if (parts.size() >= 5) {
                // a five part expression gets a leading seconds field
                String prefix = parts.size() == 5 ? "0 " : "";
                int offset = parts.size() == 5 ? 0 : 1;
                if (parts.get(2 + offset).equals("*")) {
                    parts.set(2 + offset, "?");
                }
                // shift each listed day of week by one
                String dayOfWeek = parts.get(4 + offset);
                if (!dayOfWeek.equals("*")) {
                    List<String> days = Arrays.asList(dayOfWeek.split(","));
                    for (int i = 0; i < days.size(); i++) {
                        // Each day must be a plain number, since a value such as MON or a range
                        // such as 1-5 makes Integer.parseInt throw NumberFormatException out of
                        // this method.
                        days.set(i, String.valueOf(Integer.parseInt(days.get(i)) + 1));
                    }
                    parts.set(4 + offset, TextUtils.join(",", days));
                }
                return new StringBuilder(prefix).append(TextUtils.join(" ", parts)).toString();
            }
        }
        return cron;
    }
}
