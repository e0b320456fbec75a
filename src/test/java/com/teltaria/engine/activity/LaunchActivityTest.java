package com.teltaria.engine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.dialog.SettingsStore;
import com.teltaria.engine.R;
import app.results.SurveyQueries;
import app.results.SurveyResultQueries;
import app.survey.alarm.SurveyAlarmManager;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.CounterColumns;
import app.survey.db.SurveyDatabase;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.model.Question;
import app.survey.model.SurveyResponse;
import work.runtime.WorkSpecDao;
import survey3.SurveyLoader;
import app.survey.export.SurveyEngine;
import app.survey.model.SettingKey;
import app.view.SurveyHelper;
import settings.Holder;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app keeps its engine, settings and database helper in statics; each test starts fresh.
        SurveyEngine.instance = null;
        SurveyEngine.sessionCount = 0;
        SurveyDatabaseHelper.instance = null;
        Holder.reset();
        WorkRequestBuilder.instance = null;
        SurveyAlarmManager.instance = null;
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /** The launcher as the manifest names it, with an extra the launch must pass on. */
    private Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(LaunchActivity.class.getName(), launcher.activityInfo.name);
        return intent.setClassName(app, launcher.activityInfo.name).putExtra("caller", "test");
    }

    /** Advances the looper clock past the launch delay while the app's threads run in real time. */
    private Intent waitForNextActivity() throws InterruptedException {
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(150);
        }
        return null;
    }

    @Test
    public void freshInstallShowsSplashThenAdministrationSignIn() throws Exception {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, launcherIntent()).setup();
        LaunchActivity launch = controller.get();
        assertNotNull(launch.findViewById(R.id.splash_container));
        assertEquals(app.getString(R.string.splashscr_status_launching),
                ((TextView) launch.findViewById(R.id.splashscr_status)).getText().toString());
        assertTrue(launch.delayActive);
        assertEquals(1, SurveyEngine.sessionCount);

        Intent next = waitForNextActivity();
        assertNotNull("launch went nowhere", next);
        assertEquals(AdminActivity.class.getName(), next.getComponent().getClassName());
        // The launch intent's extras travel on, with the startup-authentication request added.
        assertEquals("test", next.getStringExtra("caller"));
        assertTrue(next.getBooleanExtra("STARTUPMODEAUTHTOSURVEY", false));
        assertTrue(launch.isFinishing());
        // With no survey available, the demo survey was installed and made current.
        assertNotNull(SurveyHelper.getCurrentSurvey(app));
    }

    @Test
    public void authenticatedDeviceWithSurveyInProgressLaunchesToTheSurvey() throws Exception {
        SurveyEngine engine = SurveyEngine.getInstance(app);
        SettingsStore.putBoolean(app, SettingKey.DeviceAuthenticated, true);
        // A survey in progress: its path log holds more than the first screen.
        Question survey = SurveyLoader.loadSurvey(app, true);
        engine.setSurvey(survey);
        for (long screen = 1; screen <= 2; screen++) {
            ContentValues step = new ContentValues();
            step.put(String.valueOf(CounterColumns.recordIdColumn), survey.serverId);
            step.put(String.valueOf(CounterColumns.sourceIdColumn), 1L);
            step.put(String.valueOf(CounterColumns.targetIdColumn), screen);
            SurveyDatabase.getWritableDb(app).insertOrThrow("PPSCNJNSCC", null, step);
        }
        Robolectric.buildActivity(LaunchActivity.class, launcherIntent()).setup();

        Intent next = waitForNextActivity();
        assertNotNull("launch went nowhere", next);
        assertEquals(SurveyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("test", next.getStringExtra("caller"));
        assertFalse(next.hasExtra("STARTUPMODEAUTHTOSURVEY"));
    }

    @Test
    public void oldDatabaseIsUpgradedOnStart() throws Exception {
        File old = SurveyDatabaseHelper.getDatabaseFile(app);
        old.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.execSQL(createTable("SystemState", SurveyQueries.SYSTEM_STATE_COLUMNS));
        db.execSQL(createTable("Survey", SurveyResultQueries.surveyColumns));
        db.execSQL(createTable("SurveyResult", SurveyResultQueries.surveyResultColumns));
        db.execSQL(createTable("ScreenResult", SurveyQueries.SCREEN_RESULT_COLUMNS));
        // A finished result with its location fix.
        ContentValues result = new ContentValues();
        result.put("survey_id", 1);
        result.put("survey_version", 1);
        result.put("start_date", "2020-01-02 10:00:00");
        result.put("end_date", "2020-01-02 10:05:00");
        result.put("location_accuracy", 5.0);
        result.put("location_altitude", 30.0);
        result.put("location_latitude", 51.5);
        result.put("location_longitude", -0.12);
        result.put("complete", 1);
        result.put("guid", "guid-7");
        db.insertOrThrow("SurveyResult", null, result);
        db.setVersion(24);
        db.close();

        Intent next = Robolectric.buildActivity(LaunchActivity.class, launcherIntent()).setup().get() != null
                ? waitForNextActivity() : null;
        assertNotNull("launch went nowhere", next);
        // The old file was copied over and moved to the backup, then the launch went on.
        assertFalse(old.exists());
        assertTrue(SurveyDatabaseHelper.getDatabaseBackupFile(app).exists());
        assertEquals(AdminActivity.class.getName(), next.getComponent().getClassName());
        SurveyResponse[] results = WorkSpecDao.getEligibleWorkSpecs(app);
        assertEquals(1, results.length);
        assertEquals(51.5, results[0].latitude, 0);
        assertEquals(-0.12, results[0].longitude, 0);
        assertEquals(5.0, results[0].accuracy, 0);
        assertEquals(30.0, results[0].altitude, 0);
    }

    @Test
    public void failedUpgradeShowsTheErrorDialogAndExitEndsTheLaunch() throws Exception {
        // An old database without the tables the upgrade reads.
        File old = SurveyDatabaseHelper.getDatabaseFile(app);
        old.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.setVersion(24);
        db.close();

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcherIntent()).setup().get();
        AlertDialog dialog = null;
        for (int i = 0; i < 80 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && !(latest instanceof ProgressDialog) && latest.isShowing()) {
                dialog = latest;
            } else {
                Thread.sleep(150);
            }
        }
        assertNotNull("no error dialog", dialog);
        assertEquals(app.getString(R.string.title_download_failed), String.valueOf(shadowOf(dialog).getTitle()));
        assertTrue(old.exists());
        assertFalse(launch.upgradeRunning);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launch.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void twoFingerHoldOnSplashOpensTroubleshooting() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcherIntent()).setup().get();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 50 + 100 * i;
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent hold = MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        assertTrue(launch.splashContainer.dispatchTouchEvent(hold));
        assertTrue(launch.twoFingerTouch);

        Intent next = waitForNextActivity();
        assertNotNull("launch went nowhere", next);
        assertEquals(TroubleshootingActivity.class.getName(), next.getComponent().getClassName());
    }

    private static String createTable(String name, String[] columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(name).append(" (_id INTEGER PRIMARY KEY");
        for (String column : columns) {
            if (!column.equals("_id")) {
                sql.append(", ").append(column);
            }
        }
        return sql.append(")").toString();
    }
}
