package app.support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.survey.alarm.SurveyAlarmManager;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.model.AnswerRecord;
import app.survey.model.Question2;
import app.survey.model.Question;
import app.survey.model.SurveyResponse;
import settings.ChoiceItem;
import settings.Holder;
import stubs.server.SurveyServer;
import survey3.SurveyLoader;
import work.runtime.WorkSpecDao;

/**
 * Test setup shared by the server task tests: the stand-in server on a free port, the app's loaded
 * server profiles pointed at it, and a task run through its TaskRunner until its callback answers.
 */
public final class StubServerFixture {
    public static final String PIN = "1234";

    public final Context context = RuntimeEnvironment.getApplication();
    public final SurveyServer server;

    public StubServerFixture() throws Exception {
        // The app's singletons outlive a test in Robolectric's sandbox; each test starts afresh.
        SurveyEngine.instance = null;
        SurveyEngine.sessionCount = 0;
        SurveyDatabaseHelper.instance = null;
        Holder.reset();
        WorkRequestBuilder.instance = null;
        SurveyAlarmManager.instance = null;
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        server = new SurveyServer().start(0, PIN, null);
        SurveyEngine.getInstance(context);
        for (ChoiceItem item : (ChoiceItem[]) Holder.getInstance().payload) {
            item.serviceUrl = server.getBaseUrl() + "/ServicesV5";
            item.webApiUrl = server.getBaseUrl() + "/api/v2";
            item.endpoint = server.getBaseUrl();
        }
    }

    /** Registers the device with the stand-in server through DeviceAuthTask, as the admin page does. */
    public void register(String deviceName) throws Exception {
        Outcome outcome = run(new DeviceAuthTask(context, PIN, deviceName));
        org.junit.Assert.assertEquals(outcome.toString(), "success", outcome.kind);
    }

    /**
     * A finished result of the installed demo survey with its first screen answered, stored as the
     * survey screens store one (result row, then the screen's row).
     */
    public SurveyResponse storeFinishedResult() throws Exception {
        Question demo = SurveyLoader.loadSurvey(context, true);
        SurveyResponse result = new SurveyResponse(demo.recordId, demo.sortOrder, demo.code,
                java.util.UUID.randomUUID().toString());
        result.synced = true;
        WorkSpecDao.insertWorkSpec(context, result);
        Question2 screen = SurveyAlarmScheduler.loadResultsBySurvey(context, demo)[0];
        AnswerRecord answered = new AnswerRecord(result.serverId, screen.surveyId,
                app.font.SurveyStore.currentTimestamp(), true, null, null, "", null, "", null);
        survey.SurveyUtils.insertRow(context, answered);
        return result;
    }

    /** 0 selects the Web API profile, 1 the ServicesV5 one. */
    public void useProfile(long id) throws SurveyException {
        app.dialog.SettingsStore.putLong(context, app.survey.model.SettingKey.ServerConnectionID, id);
    }

    public void stop() {
        server.stop();
    }

    /** What a task's callback was told. */
    public static final class Outcome implements TaskCallback {
        public volatile String kind;
        public volatile String message;
        public volatile SurveyException exception;

        @Override public void onSuccess(String m) { message = m; kind = "success"; }
        @Override public void onFailure(String m) { message = m; kind = "failure"; }
        @Override public void onException(SurveyException e) { exception = e; kind = "exception"; }

        @Override public String toString() {
            if (exception == null) {
                return kind + ": " + message;
            }
            // The failing call's place in the app, for the assertion message.
            Throwable cause = exception.getCause() != null ? exception.getCause() : exception;
            StringBuilder text = new StringBuilder(kind + ": " + exception + " / " + cause);
            for (StackTraceElement frame : cause.getStackTrace()) {
                if (!frame.getClassName().startsWith("java.") && !frame.getClassName().startsWith("jdk.")
                        && !frame.getClassName().startsWith("android.") && !frame.getClassName().startsWith("org.robolectric")) {
                    text.append("\n  at ").append(frame);
                }
            }
            return text.toString();
        }
    }

    /** Runs the task as the app does (execute() through its TaskRunner) and waits for its callback. */
    public static Outcome run(SurveyTask task) throws InterruptedException {
        Outcome outcome = new Outcome();
        task.callback = outcome;
        task.execute();
        for (int i = 0; i < 300 && outcome.kind == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return outcome;
    }
}
