package com.teltaria.engine.activity;

import static app.survey.db.ApiV2SurveyHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import com.teltaria.engine.surveyscreen.ScreenHost;
import com.teltaria.engine.surveyscreen.SliderScreen;
import com.teltaria.engine.surveyscreen.TextInputScreen;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.work.WorkManager;

import app.dialog.SettingsStore;
import app.fab.ResultsFab;
import app.font.SurveyStore;
import app.support.DownloadSurveysTask;
import app.support.EmailResultTask;
import app.support.ManualUploadTask;
import app.support.StubServerFixture;
import app.survey.db.DeviceConfig;
import app.survey.db.InsertBatch;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.widget.SegmentedProgressBar;
import app.survey.export.SurveyEngine;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.Question;
import app.survey.model.SettingKey;
import app.survey.model.SurveyResponse;
import app.survey.model.SurveySetting;
import app.view.SurveyHelper;
import settings.Holder;
import stubs.server.SurveyServer;
import survey3.SurveyLoader;
import work.runtime.WorkSpecDao;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SurveyActivityTest {
    private Application app;
    private DeviceConfig demo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static singletons outlive Robolectric's per-test application; start each test afresh.
        SurveyEngine.instance = null;
        SurveyEngine.sessionCount = 0;
        Holder.reset();
        if (SurveyDatabaseHelper.instance != null) {
            SurveyDatabaseHelper.instance.close();
            SurveyDatabaseHelper.instance = null;
        }
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // FileProvider caches each authority's roots, under an earlier test's data folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // As "Try the Demo Survey" does: the demo survey installed and made current.
        SurveyEngine.getInstance(app).setSurvey(SurveyLoader.loadSurvey(app, true));
        demo = SurveyHelper.getCurrentSurvey(app);
    }

    private static SurveyActivity start(Intent intent) {
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        ScreenHost.settle(activity);
        return activity;
    }

    private static <T> T shown(SurveyActivity activity, Class<T> type) {
        T screen = type.cast(ScreenHost.find((View) activity.screenSwitcher.getCurrentView(), type));
        assertNotNull("no " + type.getSimpleName() + " on screen", screen);
        return screen;
    }

    /** From the select screen on: answers "From a friend", "Grace" and a scale value; returns that value. */
    private static int answerTheQuestions(SurveyActivity activity) {
        View root = activity.getWindow().getDecorView();
        click(activity, root, "From a friend");
        click(activity, root, "Next");
        shown(activity, TextInputScreen.class).inputField.setText("Grace");
        click(activity, root, "Next");
        // The slider works out its bounds when drawn, as it is once shown.
        View slider = shown(activity, SliderScreen.class).slider;
        slider.draw(new Canvas(Bitmap.createBitmap(Math.max(1, slider.getWidth()), Math.max(1, slider.getHeight()), Bitmap.Config.ARGB_8888)));
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, slider.getWidth() * 0.8f, slider.getHeight() / 2f, 0);
            slider.dispatchTouchEvent(event);
            event.recycle();
        }
        int value = shown(activity, SliderScreen.class).slider.getProgress();
        click(activity, root, "Next");
        assertNotNull("finish screen not shown", find(root, "Thank you for taking the demo survey."));
        return value;
    }

    /** The demo survey's stored results marked complete. */
    private SurveyResponse[] completedResults() throws Exception {
        return WorkSpecDao.getWorkSpecsBatch(app, demo);
    }

    /** The selected values stored for the result, screen by screen. */
    private List<String> storedAnswers(SurveyResponse result) throws Exception {
        List<String> values = new ArrayList<>();
        for (AnswerRecord screen : survey.SurveyUtils.loadSurveys(app, result)) {
            for (Attachment row : WorkSpecDao.queryUnsentResults(app, screen)) {
                if (row.enabled) {
                    values.add(row.title);
                }
            }
        }
        return values;
    }

    private static void click(SurveyActivity activity, View root, String text) {
        View v = find(root, text);
        assertNotNull("no view '" + text + "' on screen", v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        ScreenHost.settle(activity);
    }

    @Test
    public void demoSurveyRunsThroughItsScreensAndBackKeepsTheAnswer() throws Exception {
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class, new Intent(app, SurveyActivity.class)).setup().get();
        ScreenHost.settle(activity);
        View root = activity.getWindow().getDecorView();
        assertNotNull(find(root, "Welcome to the demo survey."));
        click(activity, root, "Begin Survey");
        // The select screen follows the start screen.
        assertNotNull("select screen not shown", find(root, "How did you hear about us?"));
        click(activity, root, "On the web");
        click(activity, root, "Next");
        assertNotNull("text screen not shown", find(root, "What is your first name?"));
        ((TextInputScreen) ScreenHost.find((View) activity.screenSwitcher.getCurrentView(), TextInputScreen.class)).inputField.setText("Ada");
        click(activity, root, "Next");
        assertNotNull("scale screen not shown", find(root, "How much did you enjoy this survey?"));
        // Back returns to the text screen with its answer kept.
        activity.header.backButton.performClick();
        ScreenHost.settle(activity);
        assertNotNull("text screen not shown again", find(root, "What is your first name?"));
        assertEquals("Ada", ((TextInputScreen) ScreenHost.find((View) activity.screenSwitcher.getCurrentView(), TextInputScreen.class)).inputField.getText().toString());
    }

    /** Takes the current survey from its start screen to its finish and checks the stored result. */
    private void runToTheFinishAndCheckTheResult() throws Exception {
        SurveyActivity activity = start(new Intent(app, SurveyActivity.class));
        click(activity, activity.getWindow().getDecorView(), "Begin Survey");
        int scale = answerTheQuestions(activity);
        assertEquals(0, completedResults().length);
        activity.header.nextButton.performClick();
        ScreenHost.settle(activity);
        SurveyResponse[] done = completedResults();
        assertEquals(1, done.length);
        assertFalse("saved as incomplete", done[0].flagged);
        assertEquals(Arrays.asList("From a friend", "Grace", String.valueOf(scale)), storedAnswers(done[0]));
    }

    @Test
    public void finishingTheDemoSurveyStoresACompleteResultWithEveryAnswer() throws Exception {
        runToTheFinishAndCheckTheResult();
    }

    @Test
    public void aSurveyDownloadedFromTheServerRunsToItsFinish() throws Exception {
        StubServerFixture fx = new StubServerFixture();
        try {
            fx.useProfile(0);
            fx.register("Kiosk");
            StubServerFixture.Outcome outcome = StubServerFixture.run(new DownloadSurveysTask(fx.context));
            assertEquals(outcome.toString(), "success", outcome.kind);
        } finally {
            fx.stop();
        }
        demo = SurveyStore.findSurvey(app, 2);
        SurveyEngine.getInstance(app).setSurvey(demo);
        runToTheFinishAndCheckTheResult();
    }

    @Test
    public void singleCallModeReturnsTheFinishedResult() throws Exception {
        SurveyActivity activity = start(new Intent(app, SurveyActivity.class)
                .putExtra("SINGLECALLMODE", true).putExtra("SKIPSTART", true));
        // The start screen is skipped.
        assertNotNull("select screen not shown", find(activity.getWindow().getDecorView(), "How did you hear about us?"));
        answerTheQuestions(activity);
        activity.header.nextButton.performClick();
        ScreenHost.settle(activity);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertTrue(data.getBooleanExtra("SUCCESS", false));
        assertTrue(data.getBooleanExtra("SURVEYRUNSUCCESS", false));
        SurveyResponse[] done = completedResults();
        assertEquals(1, done.length);
        assertEquals((long) done[0].serverId, data.getLongExtra("SURVEYRESULTID", -1));
        assertEquals(done[0].notes, data.getStringExtra("SURVEYRESULTGUID"));
    }

    @Test
    public void singleCallModeLeftFromTheStartScreenReportsNoCompletedRun() throws Exception {
        SurveyActivity activity = start(new Intent(app, SurveyActivity.class).putExtra("SINGLECALLMODE", true));
        assertTrue(activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)));
        waitFor("activity not finished", activity::isFinishing);
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertTrue(data.getBooleanExtra("SUCCESS", false));
        assertFalse(data.getBooleanExtra("SURVEYRUNSUCCESS", true));
        assertFalse(data.hasExtra("SURVEYRESULTID"));
        assertEquals(0, completedResults().length);
    }

    /**
     * Answers the select screen, types "Ada" on the text screen and leaves the survey there
     * (paused, stopped and gone); then starts the survey again. Returns the new activity.
     */
    private SurveyActivity leaveMidwayAndComeBack() throws InterruptedException {
        org.robolectric.android.controller.ActivityController<SurveyActivity> left =
                Robolectric.buildActivity(SurveyActivity.class, new Intent(app, SurveyActivity.class)).setup();
        SurveyActivity first = left.get();
        ScreenHost.settle(first);
        View root = first.getWindow().getDecorView();
        click(first, root, "Begin Survey");
        click(first, root, "Other");
        click(first, root, "Next");
        shown(first, TextInputScreen.class).inputField.setText("Ada");
        left.pause().stop().destroy();
        SurveyActivity activity = start(new Intent(app, SurveyActivity.class));
        // The resume dialog is posted once the first view's task has ended.
        waitFor("no resume dialog", () -> activity.dialog != null);
        return activity;
    }

    @Test
    public void anUnfinishedResultIsOfferedForResumeAndResumesAtItsScreen() throws Exception {
        SurveyActivity activity = leaveMidwayAndComeBack();
        AlertDialog dialog = activity.dialog;
        assertNotNull("no resume dialog", dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Resume", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Save and Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Start Over", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreenHost.settle(activity);
        assertFalse(dialog.isShowing());
        assertEquals("Ada", shown(activity, TextInputScreen.class).inputField.getText().toString());
        assertEquals(0, completedResults().length);
    }

    @Test
    public void saveAndExitKeepsTheUnfinishedResultAsIncompleteAndLeavesForTheMenu() throws Exception {
        SurveyActivity activity = leaveMidwayAndComeBack();
        activity.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SurveyResponse[] kept = completedResults();
        assertEquals(1, kept.length);
        assertTrue("not marked incomplete", kept[0].flagged);
        assertTrue(storedAnswers(kept[0]).toString(), storedAnswers(kept[0]).contains("Other"));
        assertTrue(activity.isFinishing());
        assertEquals(AdminActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startOverDropsTheUnfinishedResultAndRestarts() throws Exception {
        SurveyActivity activity = leaveMidwayAndComeBack();
        long unfinished = activity.surveyController.result.serverId;
        activity.dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ScreenHost.settle(activity);
        assertNotNull("start screen not shown", find(activity.getWindow().getDecorView(), "Welcome to the demo survey."));
        assertTrue(activity.surveyController.result.serverId != unfinished);
        assertEquals(0, completedResults().length);
        // The dropped result's answers are gone with it.
        SurveyResponse dropped = new SurveyResponse(demo.recordId, demo.sortOrder, demo.code, "");
        dropped.serverId = unfinished;
        assertTrue(storedAnswers(dropped).isEmpty());
    }

    /** Runs the main looper and waits (real time: the app's timers run on the wall clock) until the condition holds. */
    private static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void inactivityCountdownEndsTheRunAndStartsAfresh() throws Exception {
        // Kiosk mode: after 1 s without a touch a 2 s countdown runs.
        demo.hidden = true;
        demo.minValue = 1;
        demo.maxValue = 2;
        SurveyStore.updateSurvey(app, demo);
        SurveyActivity activity = start(new Intent(app, SurveyActivity.class));
        View root = activity.getWindow().getDecorView();
        click(activity, root, "Begin Survey");
        click(activity, root, "Other");
        long abandoned = activity.surveyController.result.serverId;
        waitFor("no countdown dialog", () -> activity.inactivityTimer.dialogShowing);
        AlertDialog countdown = activity.inactivityTimer.dialog;
        assertTrue(countdown.isShowing());
        assertEquals("Moving to the next page in 2 seconds.",
                ((TextView) countdown.findViewById(android.R.id.message)).getText().toString());
        waitFor("countdown did not end", () -> !countdown.isShowing());
        ScreenHost.settle(activity);
        // The unfinished run is dropped and the survey starts again.
        assertNotNull("start screen not shown", find(root, "Welcome to the demo survey."));
        assertTrue(activity.surveyController.result.serverId != abandoned);
        assertEquals(0, completedResults().length);
    }

    @Test
    public void resultsFabCountsCompletedResultsOnTheStartScreenAndOffersTheUpload() throws Exception {
        // The survey lets the results FAB show.
        InsertBatch setting = new InsertBatch(6);
        setting.begin(app);
        setting.bindLong(1, demo.serverId);
        setting.bindString("DisableUploadResultFAB", 2);
        setting.bindString("false", 3);
        setting.insertRow();
        setting.commit();
        setting.close();
        SurveyResponse done = new SurveyResponse(demo.recordId, demo.sortOrder, demo.code, java.util.UUID.randomUUID().toString());
        done.synced = true;
        WorkSpecDao.insertWorkSpec(app, done);
        SurveyActivity activity = start(new Intent(app, SurveyActivity.class));
        ResultsFab fab = (ResultsFab) activity.uploadFabController.badgeView;
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertTrue(fab.isEnabled());
        assertTrue(fab.badge.shown);
        assertEquals("1", fab.badge.text);
        fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Retry", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WorkManager.getInstance(app).getWorkInfosForUniqueWork("SyncWork").get().isEmpty());
        // Past the start screen the FAB steps aside.
        click(activity, activity.getWindow().getDecorView(), "Begin Survey");
        assertEquals(View.INVISIBLE, fab.getVisibility());
    }

    /** Stores a setting of the demo survey, as a downloaded survey's options are stored. */
    private void surveySetting(String name, String value) throws Exception {
        InsertBatch setting = new InsertBatch(6);
        setting.begin(app);
        setting.bindLong(1, demo.serverId);
        setting.bindString(name, 2);
        setting.bindString(value, 3);
        setting.insertRow();
        setting.commit();
        setting.close();
    }

    private static void touch(View view, int action) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1f, 1f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private boolean syncWorkQueued() {
        try {
            return !WorkManager.getInstance(app).getWorkInfosForUniqueWork("SyncWork").get().isEmpty();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String nextStarted(SurveyActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void afterTheFinishTheSurveyRestartsOrReturnsToAdministrationAsTheSettingsSay() throws Exception {
        // Administration not shown on startup: the survey starts again.
        SettingsStore.putBoolean(app, SettingKey.ShowAdminOnStartup, false);
        SurveyActivity activity = start(new Intent(app, SurveyActivity.class));
        View root = activity.getWindow().getDecorView();
        click(activity, root, "Begin Survey");
        answerTheQuestions(activity);
        long first = activity.surveyController.result.serverId;
        activity.header.nextButton.performClick();
        ScreenHost.settle(activity);
        assertFalse(activity.isFinishing());
        assertNotNull("survey not restarted", find(root, "Welcome to the demo survey."));
        assertTrue(activity.surveyController.result.serverId != first);
        // Shown on startup and not hidden by a purchase: the finish leaves for administration.
        SettingsStore.putBoolean(app, SettingKey.ShowAdminOnStartup, true);
        SettingsStore.putBoolean(app, SettingKey.HideAdminOnPurchased, false);
        click(activity, root, "Begin Survey");
        answerTheQuestions(activity);
        activity.header.nextButton.performClick();
        ScreenHost.settle(activity);
        assertTrue(activity.isFinishing());
        assertEquals(AdminActivity.class.getName(), nextStarted(activity));
        assertEquals(2, completedResults().length);
    }

    @Test
    public void theFinishThatReachesTheAutoUploadQuantityEnqueuesTheUpload() throws Exception {
        surveySetting("AutoUploadAfterQty", "2");
        SurveyResponse earlier = new SurveyResponse(demo.recordId, demo.sortOrder, demo.code, java.util.UUID.randomUUID().toString());
        earlier.synced = true;
        WorkSpecDao.insertWorkSpec(app, earlier);
        SurveyActivity activity = start(new Intent(app, SurveyActivity.class));
        assertTrue("auto upload off, rows " + demo.rows, activity.captureHelper.enabled);
        assertEquals(2, activity.captureHelper.quantity);
        click(activity, activity.getWindow().getDecorView(), "Begin Survey");
        answerTheQuestions(activity);
        assertFalse(syncWorkQueued());
        activity.header.nextButton.performClick();
        ScreenHost.settle(activity);
        waitFor("second completed result queued no upload", this::syncWorkQueued);
    }

    @Test
    public void backKeyIsIgnoredWhenTheSurveyDisablesBackAndStepsBackOtherwise() throws Exception {
        surveySetting("DisableBackButton", "true");
        SurveyActivity activity = start(new Intent(app, SurveyActivity.class));
        View root = activity.getWindow().getDecorView();
        click(activity, root, "Begin Survey");
        click(activity, root, "Other");
        click(activity, root, "Next");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        ScreenHost.settle(activity);
        assertNotNull("text screen left", find(root, "What is your first name?"));
        assertFalse(activity.isFinishing());
        // The setting turned off, as a survey update would: the key saves the page and steps back.
        activity.surveyController.getSetting(SurveySetting.DisableBackButton).value = "false";
        activity.applySurveySettings();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        waitFor("select screen not shown again", () -> find(root, "How did you hear about us?") != null);
    }

    @Test
    public void autoNextMovesOnOnceTheSelectScreenIsAnswered() throws Exception {
        surveySetting("EnableAutoNext", "true");
        SurveyActivity activity = start(new Intent(app, SurveyActivity.class));
        View root = activity.getWindow().getDecorView();
        click(activity, root, "Begin Survey");
        click(activity, root, "From a friend");
        waitFor("auto next did not move on", () -> find(root, "What is your first name?") != null);
    }

    @Test
    public void progressBarFollowsTheScreens() throws Exception {
        surveySetting("ShowProgressBarAtTop", "true");
        SurveyActivity activity = start(new Intent(app, SurveyActivity.class));
        View root = activity.getWindow().getDecorView();
        SegmentedProgressBar bar = (SegmentedProgressBar) activity.progressController.progressView;
        assertNotNull("no progress bar", bar);
        // Hidden on the start screen, shown from the first question on, one step further per screen.
        assertEquals(View.GONE, bar.getVisibility());
        click(activity, root, "Begin Survey");
        assertEquals(View.VISIBLE, bar.getVisibility());
        int atSelect = bar.progress;
        click(activity, root, "Other");
        click(activity, root, "Next");
        assertEquals(atSelect + 1, bar.progress);
        assertEquals(4, bar.getProgressMax());
    }

    @Test
    public void threeTapsOnTheStartScreenHeaderOpenTheAdministration() throws Exception {
        SurveyActivity activity = start(new Intent(app, SurveyActivity.class));
        View header = activity.header.headerText;
        for (int i = 0; i < 3; i++) {
            assertFalse(activity.isFinishing());
            touch(header, MotionEvent.ACTION_DOWN);
            touch(header, MotionEvent.ACTION_UP);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(AdminActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void holdingTheStartButtonForFourSecondsOpensTheAdministration() throws Exception {
        SurveyActivity activity = start(new Intent(app, SurveyActivity.class));
        View begin = shown(activity, com.teltaria.engine.surveyscreen.ResultScreen.class).primaryButton;
        touch(begin, MotionEvent.ACTION_DOWN);
        waitFor("holding Begin did not leave", activity::isFinishing);
        assertEquals(AdminActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void holdingTheStartScreenHeaderForFourSecondsOpensTheAdministration() throws Exception {
        SurveyActivity activity = start(new Intent(app, SurveyActivity.class));
        touch(activity.header.headerText, MotionEvent.ACTION_DOWN);
        waitFor("holding the header did not leave", activity::isFinishing);
        assertEquals(AdminActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void aSelectAnswerChangedBeforeNextIsSentAsTheNewAnswerAlone() throws Exception {
        StubServerFixture fx = new StubServerFixture();
        try {
            fx.useProfile(0);
            fx.register("Kiosk");
            demo = SurveyHelper.getCurrentSurvey(app);
            SurveyActivity activity = start(new Intent(app, SurveyActivity.class));
            View root = activity.getWindow().getDecorView();
            click(activity, root, "Begin Survey");
            click(activity, root, "On the web");
            click(activity, root, "Next");
            activity.header.backButton.performClick();
            ScreenHost.settle(activity);
            // The select answer is changed to "From a friend" before Next, and the survey finished.
            answerTheQuestions(activity);
            activity.header.nextButton.performClick();
            ScreenHost.settle(activity);
            // Sent by the e-mail request and by the upload; the server records both.
            assertEquals("success", StubServerFixture.run(new EmailResultTask(app, completedResults()[0])).kind);
            assertEquals("success", StubServerFixture.run(new ManualUploadTask(app)).kind);
            assertEquals(2, fx.server.getResults().size());
            for (SurveyServer.ReceivedResult received : fx.server.getResults()) {
                assertTrue(received.body, received.body.contains("From a friend") && !received.body.contains("On the web"));
            }
        } finally {
            fx.stop();
        }
    }

    @Test
    public void sendByEmailOnTheFinishScreenOpensTheMailWithTheResultPdfForEachResult() throws Exception {
        StubServerFixture fx = new StubServerFixture();
        try {
            fx.register("Kiosk");
            assertEquals("success", StubServerFixture.run(new DownloadSurveysTask(fx.context)).kind);
            // A server survey whose id differs from its version, and no survey with that version as its id.
            demo = SurveyStore.findSurvey(app, 2);
            SurveyStore.deleteSurveyById(app, demo.sortOrder);
            SurveyEngine.getInstance(app).setSurvey(demo);
            SettingsStore.putBoolean(app, SettingKey.ShowAdminOnStartup, false);
            surveySetting("AllowEmailResultOnSurveyComplete", "true");
            surveySetting("AllowDeviceEmailResult", "true");
            SurveyActivity activity = start(new Intent(app, SurveyActivity.class));
            View root = activity.getWindow().getDecorView();
            for (int run = 0; run < 2; run++) {
                click(activity, root, "Begin Survey");
                answerTheQuestions(activity);
                click(activity, root, "Send by Email");
                waitFor("no e-mail started", () -> shadowOf(activity).peekNextStartedActivity() != null);
                Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(demo.code));
                assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
                activity.header.nextButton.performClick();
                ScreenHost.settle(activity);
            }
        } finally {
            fx.stop();
        }
    }

    @Test
    public void savedResultsEmailButtonSendsTheResultPdfToTheSurveysAddress() throws Exception {
        StubServerFixture fx = new StubServerFixture();
        try {
            fx.register("Kiosk");
            demo = SurveyHelper.getCurrentSurvey(app);
            SettingsStore.putBoolean(app, SettingKey.ShowAdminOnStartup, false);
            surveySetting("EnableReviewableResults", "true");
            surveySetting("AllowDeviceEmailResult", "true");
            surveySetting("EmailResultAddresses", "office@example.com");
            SurveyActivity activity = start(new Intent(app, SurveyActivity.class));
            click(activity, activity.getWindow().getDecorView(), "Begin Survey");
            answerTheQuestions(activity);
            activity.header.nextButton.performClick();
            ScreenHost.settle(activity);
            // Opening the drawer (its slide runs on the looper clock) reloads the results list.
            activity.drawerController.drawer.handle.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            ScreenHost.settle(activity);
            android.widget.TableLayout rows = activity.drawerController.resultsView.table;
            assertEquals("drawer open " + activity.drawerController.drawer.expanded, 2, rows.getChildCount());
            rows.getChildAt(1).performClick();
            surveyresult.SurveyResultView view = activity.drawerController.resultsView.resultView;
            waitFor("result not loaded", () -> view.progressView.getVisibility() != View.VISIBLE);
            assertEquals(View.VISIBLE, view.button.getVisibility());
            assertEquals("Send by Email", view.button.getText().toString());
            assertNotNull(find(view, "Close"));
            assertNotNull(find(view, "Back"));
            view.button.performClick();
            waitFor("no e-mail started", () -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("message/rfc822", mail.getType());
            assertEquals(Arrays.asList("office@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
            assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
            assertTrue(view.button.isEnabled());
        } finally {
            fx.stop();
        }
    }
}
