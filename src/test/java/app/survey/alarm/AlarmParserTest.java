package app.survey.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A survey's alarm schedule (its surveyData JSON) read into SurveyAlarm models. */
@RunWith(RobolectricTestRunner.class)
public class AlarmParserTest {

    @Test
    public void eventsWithoutAnAlarmAreSkippedAndMissingBlocksReadAsZero() {
        ArrayList<SurveyAlarm> alarms = AlarmParser.parseAlarms(9, "{\"alarms\":["
                + "{\"id\":1,\"window\":{\"openOffset\":1,\"duration\":2}},"
                + "{\"id\":2,\"alarm\":{\"cron\":\"0 8 * * 1\",\"title\":\"Weekly\",\"message\":\"Time\","
                + "\"reminder\":{\"count\":3,\"delay\":15,\"remindText\":\"Later\"}}}]}");

        assertEquals(1, alarms.size());
        SurveyAlarm alarm = alarms.get(0);
        assertEquals(2, alarm.alarmId);
        assertEquals(9, alarm.surveyId);
        assertEquals("0 8 * * 1", alarm.cron);
        assertEquals(3, alarm.reminderCount);
        assertEquals(15, alarm.reminderDelay);
        assertEquals("Later", alarm.remindText);
        assertEquals(0, alarm.windowDuration);
        assertEquals(0, alarm.resultLimit);
        assertNull(alarm.limitTitle);
    }

    @Test
    public void emptyOrMalformedScheduleGivesNoAlarms() {
        assertTrue(AlarmParser.parseAlarms(9, null).isEmpty());
        assertTrue(AlarmParser.parseAlarms(9, "").isEmpty());
        assertTrue(AlarmParser.parseAlarms(9, "{\"alarms\":[{\"id\":\"x\"").isEmpty());
    }
}
