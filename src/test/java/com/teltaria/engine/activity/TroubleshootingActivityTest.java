package com.teltaria.engine.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import app.dialog.SettingsStore;
import com.teltaria.engine.R;
import app.survey.alarm.SurveyAlarmManager;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.SurveyEngine;
import app.survey.model.SettingKey;
import logging.LogSession;
import settings.ChoiceItem;
import settings.Holder;
import stubs.server.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class TroubleshootingActivityTest {
    private Application app;
    private SurveyServer server;
    private TroubleshootingActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SurveyEngine.instance = null;
        SurveyEngine.sessionCount = 0;
        SurveyDatabaseHelper.instance = null;
        Holder.reset();
        WorkRequestBuilder.instance = null;
        SurveyAlarmManager.instance = null;
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        server = new SurveyServer().start(0, "1234", null);
        SurveyEngine.getInstance(app);
        for (ChoiceItem profile : (ChoiceItem[]) Holder.getInstance().payload) {
            profile.serviceUrl = server.getBaseUrl() + "/ServicesV5";
            profile.webApiUrl = server.getBaseUrl() + "/api/v2";
            profile.endpoint = server.getBaseUrl();
        }
        SurveyDatabaseHelper.getInstance(app).getWritableDatabase();
        activity = Robolectric.buildActivity(TroubleshootingActivity.class, new Intent(app, TroubleshootingActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The task's outcome is shown once its progress dialog has given way to an alert. */
    private static boolean taskEnded() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && !(dialog instanceof ProgressDialog);
    }

    private void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 10f, 0));
    }

    @Test
    public void closeButtonFinishes() {
        activity.findViewById(R.id.trebtn2).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendLogsUploadsTheLogFilesOfAnAuthenticatedDevice() throws Exception {
        SettingsStore.putBoolean(app, SettingKey.DeviceAuthenticated, true);
        try (FileOutputStream out = new FileOutputStream(new File(LogSession.getLogDirectory(app), "application.log.1"))) {
            out.write("log line for the server".getBytes(StandardCharsets.UTF_8));
        }
        activity.findViewById(R.id.trebtn5).performClick();
        assertTrue("no log reached the server", waitFor(() -> !server.getLogs().isEmpty()));
        assertTrue(new String(server.getLogs().get(0).content, StandardCharsets.UTF_8).contains("log line for the server"));
    }

    @Test
    public void sendLogsIsRefusedWhenTheDeviceIsNotAuthenticated() throws Exception {
        activity.findViewById(R.id.trebtn5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.register_before_logs), latestAlertMessage());
        Thread.sleep(300);
        assertTrue(server.getLogs().isEmpty());
    }

    @Test
    public void shareTapRefusesToSendTheData() throws Exception {
        SettingsStore.putBoolean(app, SettingKey.DeviceAuthenticated, true);
        View share = activity.findViewById(R.id.trebtn4);
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());

        touch(share, MotionEvent.ACTION_DOWN);
        touch(share, MotionEvent.ACTION_UP);
        assertTrue("the send ended without a message", waitFor(TroubleshootingActivityTest::taskEnded));
        assertTrue(resolver.getInsertStatements().isEmpty());
    }

    @Test
    public void shareHoldOverFiveSecondsSavesTheDataToDownloads() throws Exception {
        View share = activity.findViewById(R.id.trebtn4);
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // Robolectric has no MediaStore provider: the stream of the first Downloads entry is caught here.
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), saved);

        touch(share, MotionEvent.ACTION_DOWN);
        // The touch handler times the hold on the wall clock.
        Thread.sleep(5100);
        touch(share, MotionEvent.ACTION_UP);
        assertTrue("the save ended without a message", waitFor(TroubleshootingActivityTest::taskEnded));
        assertTrue(latestAlertMessage(), latestAlertMessage().startsWith("Successfully saved application data"));
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        ContentValues entry = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(Environment.DIRECTORY_DOWNLOADS, entry.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("teltaRia.data", entry.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // The entry is a zip with the engine database at its root.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(saved.toByteArray()));
        assertEquals("teltaria.engine.db", zip.getNextEntry().getName());
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("teltaria.engine.db").toPath()), zip.readAllBytes());
    }

    @Test
    public void hiddenButtonEnqueuesTheUploadWithFallback() throws Exception {
        View hidden = activity.findViewById(R.id.trebtn1);
        assertEquals(View.GONE, hidden.getVisibility());
        // Gone and disabled, the button is reached only through its touch handler.
        long now = SystemClock.uptimeMillis();
        assertTrue(shadowOf(hidden).getOnTouchListener().onTouch(hidden, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0)));
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("SyncWork").get();
        assertEquals(1, work.size());
        assertTrue(work.get(0).getTags().contains(com.teltaria.engine.service.SyncUploadWorkManager.class.getName()));
    }
}
