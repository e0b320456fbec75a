package com.teltaria.engine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.activity.SurveyAlarmActivity;

import app.font.SurveyStore;
import app.survey.SurveyUtils;
import app.survey.alarm.SurveyAlarmManager;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.SurveyEngine;
import app.survey.model.Question;
import settings.Holder;
import survey3.SurveyLoader;

/** A survey's scheduled alarm: its exact alarm, the notification its broadcast posts, and the actions on it. */
@RunWith(RobolectricTestRunner.class)
public class SurveyAlarmTest {
    private Application app;
    private Question survey;
    /** The alarm time that came 10 minutes ago; its first reminder is 20 minutes ahead. */
    private long lastAlarm;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SurveyEngine.instance = null;
        Holder.reset();
        WorkRequestBuilder.instance = null;
        SurveyAlarmManager.instance = null;
        SurveyDatabaseHelper.instance = null;
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notifications = shadowOf(app.getSystemService(NotificationManager.class));

        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(System.currentTimeMillis() - 10 * 60000L);
        last.set(Calendar.SECOND, 0);
        last.set(Calendar.MILLISECOND, 0);
        lastAlarm = last.getTimeInMillis();
        String cron = last.get(Calendar.MINUTE) + " " + last.get(Calendar.HOUR_OF_DAY) + " * * *";

        survey = SurveyLoader.loadSurvey(app, true);
        SurveyEngine.getInstance(app).setSurvey(survey);
        survey.extra = "{\"alarms\":[{\"id\":7,\"alarm\":{\"cron\":\"" + cron + "\",\"title\":\"Diary\","
                + "\"message\":\"Time for your diary\",\"reminder\":{\"count\":2,\"delay\":30,\"acceptText\":\"Open\"}},"
                + "\"window\":{\"openOffset\":0,\"duration\":120,\"responses\":{\"limit\":1}}}]}";
        SurveyStore.updateSurvey(app, survey);
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        assertEquals(1, alarms.getScheduledAlarms().size());
        return alarms.getScheduledAlarms().get(0);
    }

    private static long nextDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /** Refreshes the alarms, fires the scheduled one at the receiver and returns the notification it posts. */
    private Notification postAlarmNotification() {
        SurveyAlarmScheduler.refreshAlarms(app);
        Intent fired = shadowOf(onlyAlarm().operation).getSavedIntent();
        new SurveyAlarmReceiver().onReceive(app, fired);
        assertEquals(1, notifications.getAllNotifications().size());
        return notifications.getAllNotifications().get(0);
    }

    @Test
    public void surveyAlarmIsScheduledItsNotificationPostedAndShowOpensTheSurvey() {
        SurveyAlarmScheduler.refreshAlarms(app);
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The window is open and holds no result yet, so the first reminder comes next.
        assertEquals(lastAlarm + 30 * 60000L, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("action-scheduledalarm", fired.getAction());
        assertEquals(survey.recordId, fired.getLongExtra("survey-id", 0));
        assertEquals(1, fired.getIntExtra("alarm-reminder-id", 0));

        new SurveyAlarmReceiver().onReceive(app, fired);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Survey_Notification_Channel_02", posted.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("Survey_Notification_Channel_02"));
        assertEquals("Diary", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(3, posted.actions.length);
        assertEquals("Open", posted.actions[0].title.toString());
        assertEquals("Remind me", posted.actions[1].title.toString());
        assertEquals("Skip", posted.actions[2].title.toString());
        // Posting schedules the next trigger again.
        assertEquals("action-scheduledalarm", shadowOf(onlyAlarm().operation).getSavedIntent().getAction());

        Intent show = shadowOf(posted.actions[0].actionIntent).getSavedIntent();
        assertEquals("com.teltaria.alarm.start", show.getAction());
        SurveyAlarmActivity activity = Robolectric.buildActivity(SurveyAlarmActivity.class, show).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from-alarm", false));
        assertTrue(activity.isFinishing());
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void remindOnlyDismissesAndSkipLeavesTheRemindersOutUntilTheNextAlarm() {
        Notification posted = postAlarmNotification();
        long reminder = onlyAlarm().getTriggerAtMs();
        new SurveyAlarmReceiver().onReceive(app, shadowOf(posted.actions[1].actionIntent).getSavedIntent());
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertEquals(reminder, onlyAlarm().getTriggerAtMs());

        posted = postAlarmNotification();
        new SurveyAlarmReceiver().onReceive(app, shadowOf(posted.actions[2].actionIntent).getSavedIntent());
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertTrue(SurveyUtils.isSkipped(app, survey.recordId, 7));
        new SurveyAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertEquals(nextDay(lastAlarm), alarm.getTriggerAtMs());
        assertEquals(0, shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm-reminder-id", -1));
    }

    @Test
    public void twoSurveysNotifiedAtOnceEachNotificationActsOnItsOwnAlarm() throws Exception {
        Question other = SurveyStore.findSurvey(app, survey.recordId);
        other.recordId = survey.recordId + 1;
        SurveyStore.insertSurvey(app, other);
        SurveyAlarmScheduler.refreshAlarms(app);
        List<Intent> fired = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            fired.add(shadowOf(alarm.operation).getSavedIntent());
        }
        assertEquals(2, fired.size());
        for (Intent intent : fired) {
            new SurveyAlarmReceiver().onReceive(app, intent);
        }
        int first = fired.get(0).getIntExtra("alarm-code", 0);
        int second = fired.get(1).getIntExtra("alarm-code", 0);
        Notification[] posted = {notifications.getNotification(first), notifications.getNotification(second)};
        Question[] own = fired.get(0).getLongExtra("survey-id", 0) == survey.recordId
                ? new Question[] {survey, other} : new Question[] {other, survey};

        // Remind and Skip on the first notification leave the second alarm as it was.
        new SurveyAlarmReceiver().onReceive(app, shadowOf(posted[0].actions[1].actionIntent).getSavedIntent());
        assertNull(notifications.getNotification(first));
        assertNotNull(notifications.getNotification(second));
        new SurveyAlarmReceiver().onReceive(app, shadowOf(posted[0].actions[2].actionIntent).getSavedIntent());
        assertNotNull(notifications.getNotification(second));
        assertTrue(SurveyUtils.isSkipped(app, own[0].recordId, 7));
        assertFalse(SurveyUtils.isSkipped(app, own[1].recordId, 7));

        // Each notification, tapped while its survey is the current one, opens that survey.
        for (int i = 0; i < 2; i++) {
            SurveyEngine.getInstance(app).setSurvey(own[i]);
            Robolectric.buildActivity(SurveyAlarmActivity.class, shadowOf(posted[i].contentIntent).getSavedIntent()).setup();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertNotNull("notification " + i + " did not open its survey", next);
            assertEquals(SurveyActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void anActivityStartSchedulesMaintenanceAtMostEveryHalfHour() {
        SurveyAlarmScheduler.refreshAlarms(app);
        app.getSystemService(AlarmManager.class).cancel(onlyAlarm().operation);
        ActivityController<AdminActivity> admin = Robolectric.buildActivity(AdminActivity.class).setup();
        // Maintenance ran just now, so the first start asks for none.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        admin.pause().stop();

        SurveyUtils.setMaintenanceTime(app, System.currentTimeMillis() - 31 * 60000L);
        admin.start();
        ShadowAlarmManager.ScheduledAlarm maintenance = onlyAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, maintenance.getType());
        Intent intent = shadowOf(maintenance.operation).getSavedIntent();
        assertEquals("action-maintenance", intent.getAction());

        app.getSystemService(AlarmManager.class).cancel(maintenance.operation);
        new SurveyAlarmReceiver().onReceive(app, intent);
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals("action-scheduledalarm", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void anAlarmCodeThatDoesNotMatchPostsNothing() {
        SurveyAlarmScheduler.refreshAlarms(app);
        Intent fired = shadowOf(onlyAlarm().operation).getSavedIntent();
        fired.putExtra("alarm-code", fired.getIntExtra("alarm-code", 0) + 1);
        new SurveyAlarmReceiver().onReceive(app, fired);
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(SurveyUtils.isSkipped(app, survey.recordId, 7));
    }
}
