package com.teltaria.engine.net.service.model.json;

import java.util.List;

/**
 * Gson models of a survey's scheduled alarms: each event has an alarm (cron, texts, reminders)
 * and an optional response window.
 */
public class JsonSurveyAlarm {

    public static class JSON_ScheduledEventHolder {
        public List<JSON_ScheduledEvent> alarms;
    }

    public static class JSON_ScheduledEvent {
        public int id;
        public JSON_ScheduledEvent_Alarm alarm;
        public JSON_ScheduledEvent_Window window;
    }

    public static class JSON_ScheduledEvent_Alarm {
        public String cron;
        public String title;
        public String message;
        public JSON_ScheduledEvent_Alarm_Reminder reminder;
    }

    public static class JSON_ScheduledEvent_Alarm_Reminder {
        public int count;
        public int delay;
        public String acceptText;
        public String remindText;
        public String silenceText;
    }

    public static class JSON_ScheduledEvent_Window {
        public int openOffset;
        public int duration;
        public JSON_ScheduledEvent_Window_Responses responses;
    }

    public static class JSON_ScheduledEvent_Window_Responses {
        public int limit;
        public String limitReachedTitle;
        public String limitReachedMessage;
    }
}
