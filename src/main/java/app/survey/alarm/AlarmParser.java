/*
 * Turns a survey's alarm JSON into SurveyAlarm models tagged with the given survey id. Gson
 * decodes the text into a JSON_ScheduledEventHolder. Each event in its alarms list that carries an
 * alarm block yields one SurveyAlarm, in list order, holding its cron, title and message plus the
 * optional reminder and window settings. Null or empty input, a null decode result or any decode
 * exception gives an empty list rather than an error.
 */
package app.survey.alarm;

import app.diagnostics.DiagnosticsLogger;
import com.teltaria.engine.net.service.model.json.JsonSurveyAlarm;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public abstract class AlarmParser
{
    /**
     * Never returns null: callers get a new mutable list, possibly empty, that they own outright.
     */
    public static ArrayList<SurveyAlarm> parseAlarms(long surveyId, String surveyJson)
    {
        ArrayList<SurveyAlarm> alarms = new ArrayList<>();
        if (surveyJson != null && surveyJson.length() != 0) {
            // A Gson with default settings, so the mapping from JSON keys to fields is whatever
            // the JSON model classes themselves declare.
            Gson codec = new GsonBuilder().create();
                JsonSurveyAlarm.JSON_ScheduledEventHolder holder;
                try {
                    // TypeToken.get on a plain class behaves like passing the class itself; Gson
                    // returns null for input such as the JSON literal null, which the check below
                    // turns into an empty result.
                    holder = codec.fromJson(surveyJson,
                            TypeToken.get(JsonSurveyAlarm.JSON_ScheduledEventHolder.class));
                    if (holder == null) {
                        return alarms;
                    }
                } catch (Exception e) {
                    // shouldn't happen.. skip the alarms of this survey
                    DiagnosticsLogger.logThrowable(SurveyAlarm.class, e);
                    return alarms;
                }
                List<JsonSurveyAlarm.JSON_ScheduledEvent> scheduledEvents = holder.alarms;
                // A missing alarms array also yields an empty list, and nothing is logged for it.
                if (scheduledEvents != null) {
                    for (JsonSurveyAlarm.JSON_ScheduledEvent scheduledEvent : scheduledEvents) {
                        JsonSurveyAlarm.JSON_ScheduledEvent_Alarm jsonAlarm = scheduledEvent.alarm;
                        // Events without an alarm block are dropped: for three events where only
                        // the second lacks an alarm, the list gets two SurveyAlarms carrying the
                        // ids of the first and third.
                        if (jsonAlarm != null) {
                            // The id comes from the event, not from its alarm block, so two alarms
                            // share an id only if their events do.
                            int alarmId = scheduledEvent.id;
                            String cron = jsonAlarm.cron;
                            // gather the reminder data
                            int reminderCount = 0;
                            // These defaults stay when the optional reminder or window blocks are
                            // absent: zero counts, delays and durations, and null texts.
                            int reminderDelay = 0;
                            String acceptText = null;
                            String remindText = null;
                            String silenceText = null;
                            int repeatOffset = 0;
                            int repeatDuration = 0;
                            int repeatLimit = 0;
                            String repeatLimitTitle = null;
                            String repeatLimitMessage = null;
                            JsonSurveyAlarm.JSON_ScheduledEvent_Alarm_Reminder jsonReminder = jsonAlarm.reminder;
                            if (jsonReminder != null) {
                                reminderCount = jsonReminder.count;
                                reminderDelay = jsonReminder.delay;
                                acceptText = jsonReminder.acceptText;
                                remindText = jsonReminder.remindText;
                                silenceText = jsonReminder.silenceText;
                            }
                            JsonSurveyAlarm.JSON_ScheduledEvent_Window window = scheduledEvent.window;
                            // resultLimit stays 0 when the window or its responses block is
                            // missing, and scheduleAlarm treats 0 as no result limit.
                            if (window != null) {
                                repeatOffset = window.openOffset;
                                repeatDuration = window.duration;
                                JsonSurveyAlarm.JSON_ScheduledEvent_Window_Responses repeatResults = window.responses;
                                if (repeatResults != null) {
                                    repeatLimit = repeatResults.limit;
                                    repeatLimitTitle = repeatResults.limitReachedTitle;
                                    repeatLimitMessage = repeatResults.limitReachedMessage;
                                }
                            }
                            // translate to the model for app use
                            SurveyAlarm alarm = new SurveyAlarm();
                            // Names change in translation: openOffset, duration and limit become
                            // windowOffset, windowDuration and resultLimit, with values copied
                            // unchanged.
                            alarm.alarmId = alarmId;
                            alarm.surveyId = surveyId;
                            alarm.title = jsonAlarm.title;
                            alarm.message = jsonAlarm.message;
                            alarm.cron = cron;
                            alarm.windowOffset = repeatOffset;
                            alarm.windowDuration = repeatDuration;
                            alarm.resultLimit = repeatLimit;
                            alarm.limitTitle = repeatLimitTitle;
                            alarm.limitMessage = repeatLimitMessage;
                            alarm.reminderCount = reminderCount;
                            alarm.reminderDelay = reminderDelay;
                            alarm.acceptText = acceptText;
                            alarm.remindText = remindText;
                            alarm.silenceText = silenceText;
                            // pass the alarm to the caller
                            alarms.add(alarm);
                        }
                    }
                }
        }
        return alarms;
    }
}
