package com.teltaria.engine.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.survey.alarm.SurveyAlarmManager;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.SurveyEngine;
import app.survey.model.SurveyResponse;
import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.service.SyncSurveyWorkManager;
import com.teltaria.engine.service.SyncUploadWorkManager;
import com.teltaria.engine.surveyscreen.ScreenHost;
import com.teltaria.engine.surveyscreen.TextInputScreen;
import settings.ChoiceItem;
import settings.Holder;
import stubs.server.SurveyServer;
import survey3.SurveyLoader;
import work.runtime.WorkSpecDao;

@RunWith(RobolectricTestRunner.class)
public class ExternalActivityTest {
    private Application app;
    private SurveyServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SurveyEngine.instance = null;
        SurveyEngine.sessionCount = 0;
        SurveyDatabaseHelper.instance = null;
        Holder.reset();
        WorkRequestBuilder.instance = null;
        SurveyAlarmManager.instance = null;
        ExternalProvider.uriMatcher = null;
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        server = new SurveyServer().start(0, "1234", null);
        SurveyEngine engine = SurveyEngine.getInstance(app);
        for (ChoiceItem profile : (ChoiceItem[]) Holder.getInstance().payload) {
            profile.serviceUrl = server.getBaseUrl() + "/ServicesV5";
            profile.webApiUrl = server.getBaseUrl() + "/api/v2";
            profile.endpoint = server.getBaseUrl();
        }
        // The demo survey installed, as a fresh start does.
        engine.setSurvey(SurveyLoader.loadSurvey(app, true));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Uri providerUri(String path) {
        return Uri.parse("content://" + app.getString(R.string.provider_authority) + "/" + path);
    }

    private long firstSurveyId() {
        try (Cursor surveys = app.getContentResolver().query(providerUri("survey"), null, null, null, null)) {
            assertTrue(surveys.moveToFirst());
            return surveys.getLong(surveys.getColumnIndexOrThrow("SurveyId"));
        }
    }

    private List<String> enqueuedWorkerTags() throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("SyncWork").get();
        assertEquals(1, work.size());
        return new java.util.ArrayList<>(work.get(0).getTags());
    }

    private static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void next(SurveyActivity survey) {
        survey.header.nextButton.performClick();
        ScreenHost.settle(survey);
    }

    @Test
    public void providerListsSurveysAndBaselinesReadOnly() {
        try (Cursor surveys = app.getContentResolver().query(providerUri("survey"), null, null, null, null)) {
            assertNotNull(surveys);
            assertTrue(surveys.getCount() > 0);
            surveys.moveToFirst();
            assertFalse(surveys.getString(surveys.getColumnIndexOrThrow("SurveyName")).isEmpty());
        }
        try (Cursor baselines = app.getContentResolver().query(providerUri("baseline"), null, null, null, null)) {
            assertNotNull(baselines);
            assertEquals(3, baselines.getColumnCount());
            assertEquals(0, baselines.getCount());
        }
        assertNull(app.getContentResolver().query(providerUri("other"), null, null, null, null));
        assertNull(app.getContentResolver().insert(providerUri("survey"), new android.content.ContentValues()));
    }

    @Test
    public void downloadEnqueuesSurveySync() throws Exception {
        Robolectric.buildActivity(ExternalActivity.class, new Intent("com.teltaria.DOWNLOAD")).setup();
        assertTrue(enqueuedWorkerTags().contains(SyncSurveyWorkManager.class.getName()));
    }

    @Test
    public void uploadEnqueuesResultUpload() throws Exception {
        Robolectric.buildActivity(ExternalActivity.class, new Intent("com.teltaria.UPLOAD")).setup();
        assertTrue(enqueuedWorkerTags().contains(SyncUploadWorkManager.class.getName()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void runSurveyBySurveyIdReturnsTheResultGuid() throws Exception {
        Intent call = new Intent("com.teltaria.RUNSURVEY").putExtra("SurveyId", firstSurveyId()).putExtra("SkipStart", true);
        ActivityController<ExternalActivity> controller = Robolectric.buildActivity(ExternalActivity.class, call).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.IntentForResult run = shadow.getNextStartedActivityForResult();
        assertEquals(SurveyActivity.class.getName(), run.intent.getComponent().getClassName());
        assertEquals(1101, run.requestCode);
        assertTrue(run.intent.getBooleanExtra("SINGLECALLMODE", false));
        assertTrue(run.intent.getBooleanExtra("SKIPSTART", false));

        // The started survey screen runs the demo survey to its end: select, text, scale, finish.
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, run.intent).setup().get();
        ScreenHost.settle(survey);
        View option = withText(survey.getWindow().getDecorView(), "On the web");
        while (!option.isClickable()) {
            option = (View) option.getParent();
        }
        option.performClick();
        next(survey);
        ((TextInputScreen) ScreenHost.find((View) survey.screenSwitcher.getCurrentView(), TextInputScreen.class)).inputField.setText("Ada");
        next(survey);
        next(survey);
        next(survey);
        assertTrue(survey.isFinishing());

        shadow.receiveResult(run.intent, shadowOf(survey).getResultCode(), shadowOf(survey).getResultIntent());
        assertTrue(controller.get().isFinishing());
        assertTrue(shadow.getResultIntent().getBooleanExtra("SUCCESS", false));
        SurveyResponse[] finished = WorkSpecDao.getEligibleWorkSpecs(app);
        assertEquals(1, finished.length);
        assertEquals(finished[0].notes, shadow.getResultIntent().getStringExtra("RESULTGUID"));
    }

    @Test
    public void runSurveyReportsErrors() {
        ExternalActivity unknown = Robolectric.buildActivity(ExternalActivity.class,
                new Intent("com.teltaria.RUNSURVEY").putExtra("SurveyId", 987654L)).setup().get();
        assertTrue(unknown.isFinishing());
        assertFalse(shadowOf(unknown).getResultIntent().getBooleanExtra("SUCCESS", true));
        assertEquals("Invalid Survey [987654]! Survey not found on device!", shadowOf(unknown).getResultIntent().getStringExtra("ERROR"));

        ExternalActivity baseline = Robolectric.buildActivity(ExternalActivity.class,
                new Intent("com.teltaria.RUNSURVEY").putExtra("BaselineIdentifier", "no-such-baseline")).setup().get();
        assertEquals("Invalid baseline identifier [no-such-baseline]!", shadowOf(baseline).getResultIntent().getStringExtra("ERROR"));

        ActivityController<ExternalActivity> quit = Robolectric.buildActivity(ExternalActivity.class,
                new Intent("com.teltaria.RUNSURVEY").putExtra("SurveyId", firstSurveyId())).setup();
        shadowOf(quit.get()).receiveResult(shadowOf(quit.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SUCCESS", true).putExtra("SURVEYRUNSUCCESS", false));
        assertEquals("User quit survey", shadowOf(quit.get()).getResultIntent().getStringExtra("ERROR"));
    }

    @Test
    public void pauseUnregistersTheProgressCallback() {
        ActivityController<ExternalActivity> controller = Robolectric.buildActivity(ExternalActivity.class,
                new Intent("com.teltaria.DOWNLOAD")).setup();
        assertTrue(((List<?>) WorkRequestBuilder.getInstance().items).contains(controller.get().surveyRunner));
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((List<?>) WorkRequestBuilder.getInstance().items).contains(controller.get().surveyRunner));
    }
}
