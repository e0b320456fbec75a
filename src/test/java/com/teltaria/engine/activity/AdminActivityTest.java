package com.teltaria.engine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import static java.nio.charset.StandardCharsets.UTF_8;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.JsonElement;
import com.teltaria.engine.R;
import com.teltaria.engine.net.service.model.json.ApiV2JsonBaseline;
import com.teltaria.engine.net.service.model.json.LinkedDropDownItem;
import com.teltaria.engine.surveyscreen.AudioScreen;
import com.teltaria.engine.surveyscreen.LinkedDropDownScreen;
import com.teltaria.engine.surveyscreen.MultipleChoiceScreen;
import com.teltaria.engine.surveyscreen.VideoScreen;
import com.teltaria.engine.surveyscreen.TextInputScreen;

import app.admin.AdminHomeView;
import app.admin.AdminScreenSwitcher;
import app.admin.DailyLimitPicker;
import app.admin.MonthlyLimitPicker;
import app.admin.WeeklyLimitPicker;
import app.admin.InfoScreen;
import app.admin.ItemListScreen;
import app.admin.OptionsScreen;
import app.admin.SettingsView;
import app.admin.ScreenHost;
import app.admin.StartupAuthFragment;
import app.admin.ThreeOptionSettingsPage;
import app.admin.TwoOptionSettingsPage;
import app.dialog.SettingsStore;
import app.font.SurveyStore;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.alarm.WorkRequestBuilder;
import app.support.ManualUploadTask;
import app.support.StubServerFixture;
import app.survey.data.BaselineResultAdapter;
import app.survey.db.ApiV2SurveyHost;
import app.survey.widget.ImageTextCheckBox;
import app.survey.db.DeviceConfig;
import app.survey.db.InsertBatch;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.SurveyEngine;
import app.survey.job.ProfileJobs;
import app.survey.model.AnswerRecord;
import app.survey.model.Question;
import app.survey.model.Question2;
import app.survey.model.SettingKey;
import app.survey.model.SurveyResponse;
import app.view.SurveyHelper;
import work.runtime.WorkSpecDao;
import settings.ChoiceItem;
import settings.Holder;
import stubs.server.SurveyServer;
import survey3.SurveyLoader;

@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {

    private SurveyServer server;
    private Application ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        closeDatabase();
        SurveyEngine.instance = null;
        Holder.reset();
        SurveyEngine.getInstance(ctx);
        serve(null);
    }

    /** Starts the stand-in server on the surveys folder (null: the demo surveys) and points the profiles at it. */
    private void serve(File surveys) throws Exception {
        server = new SurveyServer().start(0, "1234", surveys);
        for (ChoiceItem item : (ChoiceItem[]) Holder.getInstance().payload) {
            item.serviceUrl = server.getBaseUrl() + "/ServicesV5";
            item.webApiUrl = server.getBaseUrl() + "/api/v2";
            item.endpoint = server.getBaseUrl();
        }
    }

    @After
    public void tearDown() {
        server.stop();
        closeDatabase();
    }

    /** The helper is a process-wide singleton; each test starts on its own fresh database file. */
    private static void closeDatabase() {
        if (SurveyDatabaseHelper.instance != null) {
            SurveyDatabaseHelper.instance.close();
            SurveyDatabaseHelper.instance = null;
        }
    }

    /** A dialog other than a task's progress dialog is showing. */
    private static boolean resultShown() {
        return latestDialog() != null && latestDialog().isShowing() && !(latestDialog() instanceof ProgressDialog);
    }

    private static String dialogText() {
        AlertDialog dialog = latestDialog();
        return dialog == null ? "no dialog" : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    /** Lets the main looper and the app's own threads run until the condition holds (at most 60 s). */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** The intent the launch flow starts administration with on a fresh install. */
    private Intent launchFlowIntent() throws InterruptedException {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent[] next = new Intent[1];
        assertTrue(await(() -> (next[0] = shadowOf(ctx).getNextStartedActivity()) != null));
        assertEquals(AdminActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("STARTUPMODEAUTHTOSURVEY", false));
        return next[0];
    }

    private static StartupAuthFragment signInPage(AdminActivity activity) {
        View page = activity.pageSwitcher.getCurrentView();
        assertTrue(String.valueOf(page), page instanceof StartupAuthFragment);
        return (StartupAuthFragment) page;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void signInWithWrongPinIsRefused() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class, launchFlowIntent()).setup().get();
        StartupAuthFragment page = signInPage(activity);
        page.deviceNameField.setText("Tablet 7");
        page.passwordField.setText("9999");
        AlertDialog before = latestDialog();
        page.submitButton.performClick();
        assertTrue(await(() -> latestDialog() != before && resultShown()));
        assertFalse(app.survey.SurveyUtils.isDeviceAuthenticated());
        assertNull(shadowOf(ctx).getNextStartedActivity());
    }

    @Test
    public void emptyDeviceNameIsRefusedBeforeAnyRequest() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class, launchFlowIntent()).setup().get();
        StartupAuthFragment page = signInPage(activity);
        page.deviceNameField.setText("");
        page.passwordField.setText("1234");
        AlertDialog before = latestDialog();
        page.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, latestDialog());
        assertTrue(latestDialog().isShowing());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.survey.SurveyUtils.isDeviceAuthenticated());
    }

    @Test
    public void demoButtonOpensSurveyWithoutSignIn() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class, launchFlowIntent()).setup().get();
        StartupAuthFragment page = signInPage(activity);
        assertEquals(View.VISIBLE, page.demoButton.getVisibility());
        page.demoButton.performClick();
        Intent next = shadowOf(ctx).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(app.survey.SurveyUtils.isDeviceAuthenticated());
    }

    @Test
    public void eachMenuPageOpens() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.firstMenuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.pageSwitcher.getCurrentView() instanceof AdminScreenSwitcher);
        // With no survey loaded the home page offers no start.
        AdminScreenSwitcher home = (AdminScreenSwitcher) activity.pageSwitcher.getCurrentView();
        assertFalse(((AdminHomeView) home.screens.getCurrentView()).startButton.isEnabled());
        activity.secondMenuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.pageSwitcher.getCurrentView() instanceof StartupAuthFragment);
        activity.thirdMenuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.pageSwitcher.getCurrentView() instanceof ScreenHost);
        activity.fourthMenuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.pageSwitcher.getCurrentView() instanceof InfoScreen);
    }

    @Test
    public void settingsCheckBoxIsSaved() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        activity.thirdMenuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ScreenHost options = (ScreenHost) activity.pageSwitcher.getCurrentView();
        ((OptionsScreen) options.switcher.getCurrentView()).trialButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsView settings = (SettingsView) options.switcher.getCurrentView();
        assertFalse(settings.nextOptionBox.isChecked());
        settings.nextOptionBox.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SurveyHelper.isAutoSurveyFinishScreen());
        assertTrue(settings.nextOptionBox.isChecked());
    }

    /** Signs in from the registration page outside the launch flow and closes the result dialog. */
    private StartupAuthFragment signIn(AdminActivity activity) throws Exception {
        activity.secondMenuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StartupAuthFragment page = signInPage(activity);
        page.deviceNameField.setText("Tablet 7");
        page.passwordField.setText("1234");
        AlertDialog before = latestDialog();
        page.submitButton.performClick();
        assertTrue(await(() -> latestDialog() != before && resultShown()));
        assertTrue(dialogText(), app.survey.SurveyUtils.isDeviceAuthenticated());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.resetButton.getVisibility());
        return page;
    }

    @Test
    public void logOutWithUnsentResultsDiscardsThemAndSignsOut() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        StartupAuthFragment page = signIn(activity);
        SurveyResponse result = new SurveyResponse(1L, 1L, "session", "device");
        result.complete = true;
        result.synced = true;
        result.startedAt = new Timestamp(System.currentTimeMillis());
        result.completedAt = result.startedAt;
        WorkSpecDao.insertWorkSpec(ctx, result);
        assertEquals(1L, WorkSpecDao.countEligibleWorkSpecs(ctx));

        AlertDialog before = latestDialog();
        page.resetButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog unsent = latestDialog();
        assertNotSame(before, unsent);
        // Cancel keeps the device signed in and the result.
        unsent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.survey.SurveyUtils.isDeviceAuthenticated());
        assertEquals(1L, WorkSpecDao.countEligibleWorkSpecs(ctx));

        page.resetButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second button of the dialog's own view discards the results, then signs out.
        latestDialog().findViewById(2131296277).performClick();
        Intent[] next = new Intent[1];
        assertTrue(await(() -> (next[0] = shadowOf(ctx).getNextStartedActivity()) != null));
        assertEquals(AdminActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("STARTUPMODEAUTHTOSURVEY", false));
        assertFalse(app.survey.SurveyUtils.isDeviceAuthenticated());
        assertEquals(0L, WorkSpecDao.countEligibleWorkSpecs(ctx));
    }

    @Test
    public void aboutPageShowsVersion() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        activity.fourthMenuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((InfoScreen) activity.pageSwitcher.getCurrentView()).okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String message = String.valueOf(shadowOf(latestDialog()).getMessage());
        assertTrue(message, message.contains(" Version " + survey.SurveyUtils.getAppVersion(ctx)));
    }

    /** Waits for the next started activity; on a time-out fails with the dialog showing then. */
    private Intent nextStartedActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        boolean started = await(() -> (next[0] = shadowOf(ctx).getNextStartedActivity()) != null);
        assertTrue(dialogText(), started);
        return next[0];
    }

    /** Signs the device in on the page the launch flow opens; returns that page's activity. */
    private AdminActivity signInFromLaunch() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class, launchFlowIntent()).setup().get();
        StartupAuthFragment page = signInPage(activity);
        page.deviceNameField.setText("Tablet 7");
        page.passwordField.setText("1234");
        page.submitButton.performClick();
        return activity;
    }

    @Test
    public void signInWithRightPinRegistersDownloadsAndOpensSurvey() throws Exception {
        AdminActivity activity = signInFromLaunch();
        assertEquals(SurveyActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(app.survey.SurveyUtils.isDeviceAuthenticated());
        assertTrue(server.isRegistered(survey.SurveyUtils.getDeviceUuid()));
        assertNotNull(SurveyStore.findSurvey(ctx, 1));
        assertNotNull(SurveyStore.findSurvey(ctx, 2));
        assertTrue(activity.isFinishing());
    }

    /**
     * Serves the test folder (a Web API survey with a loop of two screens, a two-level drop-down,
     * a rule hiding a screen and an alarm schedule; two baselines of it), signs the device in from
     * the launch flow and waits for the survey it opens.
     */
    private Intent signInFromLaunchToTheTestFolder() throws Exception {
        server.stop();
        serve(new File("src/test/resources/stubsurveys"));
        signInFromLaunch();
        Intent next = nextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void settle(SurveyActivity survey) {
        com.teltaria.engine.surveyscreen.ScreenHost.settle(survey);
    }

    private static <T> T shown(SurveyActivity survey, Class<T> type) {
        return type.cast(com.teltaria.engine.surveyscreen.ScreenHost.find((View) survey.screenSwitcher.getCurrentView(), type));
    }

    private static void tap(SurveyActivity survey, String text) {
        View v = ApiV2SurveyHost.find(survey.getWindow().getDecorView(), text);
        assertNotNull("no view '" + text + "' on screen", v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle(survey);
    }

    private static void next(SurveyActivity survey) {
        survey.header.nextButton.performClick();
        settle(survey);
    }

    private static void answer(SurveyActivity survey, String question, String text) {
        assertNotNull("no '" + question + "'", ApiV2SurveyHost.find(survey.getWindow().getDecorView(), question));
        shown(survey, TextInputScreen.class).inputField.setText(text);
        next(survey);
    }

    /** Opens the drop-down row's overlay and picks the item; returns the items it offered. */
    private static List<String> pick(SurveyActivity survey, int row, int item) {
        LinkedDropDownScreen screen = shown(survey, LinkedDropDownScreen.class);
        screen.rows.get(row).label.performClick();
        settle(survey);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < screen.overlayAdapter.getCount(); i++) {
            offered.add(((LinkedDropDownItem) screen.overlayAdapter.getItem(i)).value);
        }
        screen.overlayList.performItemClick(null, item, item);
        screen.overlayButton.performClick();
        settle(survey);
        return offered;
    }

    @Test
    public void folderSurveyDownloadedAtSignInRunsItsLoopDropDownRuleAndAlarm() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Intent started = signInFromLaunchToTheTestFolder();
        List<String> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            alarms.add(alarm.getType() + " " + shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(alarms.toString(), alarms.contains(AlarmManager.RTC_WAKEUP + " action-scheduledalarm"));

        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, started).setup().get();
        settle(survey);
        tap(survey, "Begin Survey");
        answer(survey, "How many live here?", "2");
        answer(survey, "Name?", "Ada");
        answer(survey, "Age?", "40");
        answer(survey, "Name?", "Bob");
        answer(survey, "Age?", "7");
        assertEquals(Arrays.asList("North", "South"), pick(survey, 0, 0));
        assertEquals(Arrays.asList("Oslo", "Bergen"), pick(survey, 1, 1));
        next(survey);
        // "No" hides the pet's name; "Yes" shows it again.
        tap(survey, "No");
        next(survey);
        assertNotNull(ApiV2SurveyHost.find(survey.getWindow().getDecorView(), "Thank you"));
        survey.header.backButton.performClick();
        settle(survey);
        tap(survey, "Yes");
        next(survey);
        answer(survey, "Pet's name?", "Rex");
        next(survey);
        assertEquals(1L, WorkSpecDao.countEligibleWorkSpecs(ctx));

        StubServerFixture.Outcome sent = StubServerFixture.run(new ManualUploadTask(ctx));
        assertEquals(sent.toString(), "success", sent.kind);
        List<String> looped = new ArrayList<>();
        for (JsonElement row : server.getResults().get(0).json.getAsJsonObject().getAsJsonArray("screenResults")) {
            if (!row.getAsJsonObject().get("loopIteration").isJsonNull()) {
                looped.add(row.getAsJsonObject().get("answerText").getAsString() + "/" + row.getAsJsonObject().get("loopIteration"));
            }
        }
        assertEquals(Arrays.asList("Ada/0", "40/0", "Bob/1", "7/1"), looped);
        assertTrue(server.getResults().get(0).body.contains("\"Bergen\""));
    }

    /**
     * With the server's two surveys downloaded at sign-in and the quick survey switch on, the
     * survey drawer switches to the other survey and back, highlighting the current one each time;
     * tapping the current survey's row changes nothing.
     */
    @Test
    public void drawerSwitchesToTheOtherDownloadedSurveyAndBack() throws Exception {
        signInFromLaunch();
        Intent started = nextStartedActivity();
        SettingsStore.putBoolean(ctx, SettingKey.ShowQuickSurveySwitch, true);
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, started).setup().get();
        settle(survey);
        tap(survey, "Begin Survey");
        long first = SurveyHelper.getCurrentSurveyId();
        DeviceConfig firstSurvey = SurveyStore.findSurvey(ctx, first);
        assertNotNull(WorkSpecDao.findWorkSpec(survey, firstSurvey));
        long second = first == 1 ? 2 : 1;
        for (long target : new long[] {second, first}) {
            drawerRow(survey, target).performClick();
            settle(survey);
            // The survey left has its unfinished run dropped.
            assertNull(WorkSpecDao.findWorkSpec(survey, SurveyStore.findSurvey(ctx, target == first ? second : first)));
            assertEquals(target, SurveyHelper.getCurrentSurveyId());
            assertEquals(target, survey.surveyController.survey.recordId);
            assertEquals(drawerRow(survey, target), survey.drawerController.surveyView.selectedRow);
        }
        Long run = survey.surveyController.result.serverId;
        drawerRow(survey, first).performClick();
        settle(survey);
        assertEquals(first, SurveyHelper.getCurrentSurveyId());
        assertEquals(run, survey.surveyController.result.serverId);
    }

    /** The drawer's survey list row of that survey. */
    private static View drawerRow(SurveyActivity survey, long surveyId) {
        android.widget.TableLayout table = survey.drawerController.surveyView.table;
        for (int i = 0; i < table.getChildCount(); i++) {
            Object tag = table.getChildAt(i).getTag();
            if (tag instanceof Question && ((Question) tag).recordId == surveyId) {
                return table.getChildAt(i);
            }
        }
        throw new AssertionError("survey " + surveyId + " not listed in the drawer");
    }

    /**
     * A survey whose image answers carry custom identifiers, with a video screen and two audio
     * screens (one without an information image), downloaded at sign-in: every image and media file
     * is fetched, the select screen shows its images, each media screen plays and the survey
     * finishes with its result.
     */
    @Test
    public void mediaSurveyDownloadedAtSignInShowsItsImagesPlaysEachMediaScreenAndFinishes() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        server.stop();
        File dir = java.nio.file.Files.createTempDirectory("media").toFile();
        serve(dir);
        String files = server.getBaseUrl() + "/files/";
        String model = new String(getClass().getResourceAsStream("/stubmedia/41-apiv2.json").readAllBytes(), UTF_8);
        java.nio.file.Files.write(new File(dir, "41-apiv2.json").toPath(), model.replace("{files}", files).getBytes(UTF_8));
        String[] served = {"red.png", "blue.png", "logo.png", "clip.mp4", "talk.mp3", "song.mp3"};
        for (String name : served) {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
            java.nio.file.Files.write(new File(dir, name).toPath(), png.toByteArray());
        }
        signInFromLaunch();
        Intent started = nextStartedActivity();
        Question downloaded = SurveyStore.findSurvey(ctx, 41);
        for (String name : served) {
            assertNotNull(name, com.teltaria.engine.surveyscreen.ScreenFactory.findResource(ctx, files + name, downloaded));
        }
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, started).setup().get();
        settle(survey);
        MultipleChoiceScreen select = shown(survey, MultipleChoiceScreen.class);
        assertTrue(await(() -> ((ImageTextCheckBox) select.imageLayout.getChildAt(0)).bitmap != null
                && ((ImageTextCheckBox) select.imageLayout.getChildAt(1)).bitmap != null));
        select.imageLayout.getChildAt(0).performClick();
        next(survey);
        assertTrue(shown(survey, VideoScreen.class).videoController.isPlaying());
        next(survey);
        for (String text : new String[] {"Listen", "Again"}) {
            AudioScreen audio = shown(survey, AudioScreen.class);
            assertEquals(text, audio.primaryTextView.getText().toString());
            audio.audioPlayer.listener.findViewById(R.id.media_play).performClick();
            assertTrue(audio.audioPlayer.isPlaying());
            next(survey);
        }
        assertNotNull(ApiV2SurveyHost.find(survey.getWindow().getDecorView(), "Thank you."));
        next(survey);
        assertEquals(1L, WorkSpecDao.countEligibleWorkSpecs(ctx));
    }

    @Test
    public void folderBaselinesDownloadedAtSignInAreListedAndOneStartsWithItsAnswers() throws Exception {
        signInFromLaunchToTheTestFolder();
        try (Cursor baselines = ctx.getContentResolver().query(
                Uri.parse("content://" + ctx.getString(R.string.provider_authority) + "/baseline"), null, null, null, "BaselineIdentifier")) {
            List<String> names = new ArrayList<>();
            while (baselines.moveToNext()) {
                names.add(baselines.getString(baselines.getColumnIndexOrThrow("BaselineName")));
            }
            assertEquals(Arrays.asList("Household 1", "Household 2"), names);
        }

        ItemListScreen list = openBaselineList(Robolectric.buildActivity(AdminActivity.class).setup().get());
        assertEquals(2, list.adapter.getItemCount());
        // Household 1, whose answer to the first question is 3.
        list.recyclerView.getChildAt(0).performClick();

        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, shadowOf(ctx).getNextStartedActivity()).setup().get();
        settle(survey);
        tap(survey, "Begin Survey");
        assertEquals("3", shown(survey, TextInputScreen.class).inputField.getText().toString());
    }

    @Test
    public void urlLoginLinkSignsInAndOpensSurvey() throws Exception {
        // The intent as onStart leaves it for a VIEW link when useStartupUrl is set.
        Intent intent = new Intent(ctx, AdminActivity.class)
                .putExtra("STARTUPMODEAUTHTOSURVEY", true)
                .putExtra("URLAUTH", server.getBaseUrl() + "/imok?n=Tablet%207&p=1234");
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class, intent).setup().get();
        assertEquals(SurveyActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(app.survey.SurveyUtils.isDeviceAuthenticated());
        assertEquals("Tablet 7", server.getDevice(survey.SurveyUtils.getDeviceUuid()).deviceName);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void urlLoginLinkWithoutPinIsRefused() throws Exception {
        Intent intent = new Intent(ctx, AdminActivity.class)
                .putExtra("STARTUPMODEAUTHTOSURVEY", true)
                .putExtra("URLAUTH", server.getBaseUrl() + "/imok?n=Tablet%207");
        Robolectric.buildActivity(AdminActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ctx.getString(R.string.url_auth_fail), shownMessage());
        assertFalse(app.survey.SurveyUtils.isDeviceAuthenticated());
        assertNull(shadowOf(ctx).getNextStartedActivity());
    }

    @Test
    public void renamingTheSignedInDeviceRenamesItOnTheServer() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        StartupAuthFragment page = signIn(activity);
        assertEquals(Arrays.asList("Sign Out", "Change Device Name"), labels(page.resetButton, page.deviceButton));
        page.deviceNameField.setText("Tablet 8");
        AlertDialog before = latestDialog();
        page.deviceButton.performClick();
        assertTrue(await(() -> latestDialog() != before && resultShown()));
        assertEquals("Device Name Changed", String.valueOf(shadowOf(latestDialog()).getTitle()));
        assertEquals(dialogText(), "Tablet 8", server.getDevice(survey.SurveyUtils.getDeviceUuid()).deviceName);
        assertEquals("Tablet 8", app.survey.SurveyUtils.getDeviceName());
    }

    private static String shownMessage() {
        return String.valueOf(shadowOf(latestDialog()).getMessage());
    }

    @Test
    public void homeUploadAndSyncButtonsSendResultsAndDownloadSurveys() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        WorkRequestBuilder.instance = null;
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        signIn(activity);
        activity.firstMenuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdminHomeView home = (AdminHomeView) ((AdminScreenSwitcher) activity.pageSwitcher.getCurrentView()).screens.getCurrentView();

        // A finished result of the installed demo survey, its first screen answered.
        Question demo = SurveyLoader.loadSurvey(ctx, true);
        SurveyResponse result = new SurveyResponse(demo.recordId, demo.sortOrder, demo.code, "result-1");
        result.synced = true;
        WorkSpecDao.insertWorkSpec(ctx, result);
        Question2 screen = SurveyAlarmScheduler.loadResultsBySurvey(ctx, demo)[0];
        survey.SurveyUtils.insertRow(ctx, new AnswerRecord(result.serverId, screen.surveyId,
                app.font.SurveyStore.currentTimestamp(), true, null, null, "", null, "", null));
        home.resultsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.survey_upload_success_single), shownMessage());
        assertEquals(1, server.getResults().size());
        assertEquals(0L, WorkSpecDao.countEligibleWorkSpecs(ctx));

        home.clearButton.performClick();
        networkUp();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_surveyupdated_success), shownMessage());
        assertNotNull(SurveyStore.findSurvey(ctx, 2));
    }

    @Test
    public void tappingAnOpenBaselineStartsItsSurvey() throws Exception {
        Question demo = SurveyLoader.loadSurvey(ctx, true);
        BaselineResultAdapter baseline = new BaselineResultAdapter();
        baseline.model = new ApiV2JsonBaseline.Json_ApiV2_ResultBaselineModel();
        baseline.model.id = 7;
        baseline.model.surveyId = demo.recordId;
        baseline.model.baselineIdentifier = "B-7";
        baseline.model.baselineName = "Ward 7";
        baseline.results = new java.util.ArrayList();
        long baselineRow = ProfileJobs.insertBaseline(ctx, baseline).id;

        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        ItemListScreen list = openBaselineList(activity);
        assertEquals(1, list.adapter.getItemCount());
        list.recyclerView.getChildAt(0).performClick();

        assertEquals(SurveyActivity.class.getName(), shadowOf(ctx).getNextStartedActivity().getComponent().getClassName());
        assertEquals(demo.recordId, SurveyHelper.getCurrentSurveyId());
        assertEquals(baselineRow, SettingsStore.getLong(ctx, SettingKey.CurrentBaselineLocalId, -1L));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startupModeChoiceIsSavedOnLeavingItsPage() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        activity.thirdMenuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ScreenHost options = (ScreenHost) activity.pageSwitcher.getCurrentView();
        ((OptionsScreen) options.switcher.getCurrentView()).uploadButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ThreeOptionSettingsPage page = (ThreeOptionSettingsPage) options.switcher.getCurrentView();
        assertTrue(page.optionOne.isChecked());
        page.optionTwo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.optionOne.isChecked());
        assertTrue(SettingsStore.getBoolean(ctx, SettingKey.ShowAdminOnStartup, true));

        activity.backButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(options.switcher.getCurrentView() instanceof OptionsScreen);
        assertFalse(SettingsStore.getBoolean(ctx, SettingKey.ShowAdminOnStartup, true));
        assertTrue(SettingsStore.getBoolean(ctx, SettingKey.HideAdminOnPurchased, false));
    }

    private static List<String> labels(TextView... views) {
        return Arrays.stream(views).map(v -> v.getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void eachControlOfTheAdminPagesIsLabelledByWhatItDoes() throws Exception {
        StartupAuthFragment signIn = signInPage(Robolectric.buildActivity(AdminActivity.class, launchFlowIntent()).setup().get());
        assertEquals(Arrays.asList("Sign In", "Try the Demo Survey", "Scan Sign-In Code"),
                labels(signIn.submitButton, signIn.demoButton, signIn.registerButton));

        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Surveys", "Registration", "Options", "Info"), labels(activity.firstMenuButton,
                activity.secondMenuButton, activity.thirdMenuButton, activity.fourthMenuButton));
        AdminHomeView home = (AdminHomeView) ((AdminScreenSwitcher) activity.pageSwitcher.getCurrentView()).screens.getCurrentView();
        assertEquals(Arrays.asList("Update Surveys", "No Results to Upload"), labels(home.clearButton, home.resultsButton));

        ScreenHost options = openOptions(activity);
        assertEquals(Arrays.asList("Startup Screen", "Quick Survey Switch", "Settings", "Inactivity Timeout: Off"),
                labels(menu(options).uploadButton, menu(options).syncButton, menu(options).trialButton, menu(options).afterQtyButton));
        click(menu(options).uploadButton);
        ThreeOptionSettingsPage startup = (ThreeOptionSettingsPage) options.switcher.getCurrentView();
        assertEquals(Arrays.asList("Yes, until the app is purchased", "No, do not show it", "Yes, always"),
                labels(startup.optionOne, startup.optionTwo, startup.optionThree));
        click(activity.backButton);
        click(menu(options).syncButton);
        TwoOptionSettingsPage quickSwitch = (TwoOptionSettingsPage) options.switcher.getCurrentView();
        assertEquals(Arrays.asList("No, hide it", "Yes, show it"), labels(quickSwitch.optionOne, quickSwitch.optionTwo));
        click(activity.backButton);
        click(menu(options).trialButton);
        SettingsView settings = (SettingsView) options.switcher.getCurrentView();
        assertEquals(Arrays.asList("Hide Survey Start Screen", "No Inactivity Timer on the Last Screen", "Flashing Next Button",
                "Auto Next", "Restart Survey Button", "Device Type: Small Device", "Server Settings"),
                labels(settings.surveyOptionBox, settings.nextOptionBox, settings.flashingNextBox, settings.enableAutoNextBox,
                        settings.enableFabBox, settings.toggleAutoNextButton, settings.backupButton));
    }

    /** A survey setting row, as the survey import stores the survey's attributes. */
    private void storeSetting(DeviceConfig survey, String name, String value) throws Exception {
        InsertBatch batch = new InsertBatch(6);
        batch.begin(ctx);
        batch.bindLong(1, survey.serverId);
        batch.bindString(name, 2);
        batch.bindString(value, 3);
        batch.insertRow();
        batch.commit();
        batch.close();
    }

    /** A finished result of the given survey. */
    private void storeFinishedResult(Question survey, String id) throws Exception {
        SurveyResponse result = new SurveyResponse(survey.recordId, survey.sortOrder, survey.code, id);
        result.complete = true;
        result.synced = true;
        result.startedAt = new Timestamp(System.currentTimeMillis());
        result.completedAt = result.startedAt;
        WorkSpecDao.insertWorkSpec(ctx, result);
    }

    private static ScreenHost openOptions(AdminActivity activity) {
        activity.thirdMenuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ScreenHost) activity.pageSwitcher.getCurrentView();
    }

    private static OptionsScreen menu(ScreenHost options) {
        return (OptionsScreen) options.switcher.getCurrentView();
    }

    /** The network is up: the queued sync, which waits for it, runs. */
    private void networkUp() throws Exception {
        for (WorkInfo info : WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("SyncWork").get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                WorkManagerTestInitHelper.getTestDriver(ctx).setAllConstraintsMet(info.getId());
            }
        }
    }

    /** Admin Start on the activity's home: the baseline list it opens, laid out so its rows exist. */
    private static ItemListScreen openBaselineList(AdminActivity activity) {
        AdminScreenSwitcher admin = (AdminScreenSwitcher) activity.pageSwitcher.getCurrentView();
        click(((AdminHomeView) admin.screens.getCurrentView()).startButton);
        ItemListScreen list = (ItemListScreen) admin.screens.getCurrentView();
        list.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.recyclerView.layout(0, 0, 480, 800);
        return list;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void limitPickersOpenOnlyWithTheSurveysSettingsAndSaveThePickedValue() throws Exception {
        Question demo = SurveyLoader.loadSurvey(ctx, true);
        SurveyHelper.setCurrentSurveyId(ctx, demo.recordId);
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        ScreenHost options = openOptions(activity);
        // Without an auto-upload quantity the quantity picker stays closed.
        AlertDialog before = latestDialog();
        click(menu(options).qtyButton);
        assertTrue(options.switcher.getCurrentView() instanceof OptionsScreen);
        assertNotSame(before, latestDialog());

        DeviceConfig survey = SurveyStore.findSurvey(ctx, demo.recordId);
        survey.hidden = true;
        survey.multiSelect = true;
        survey.minValue = 10;
        survey.maxValue = 20;
        SurveyStore.updateSurvey(ctx, survey);
        storeSetting(survey, "AutoUploadAfterQty", "3");
        storeSetting(survey, "AllowAutoUploadOverride", "true");

        click(menu(options).qtyButton);
        DailyLimitPicker daily = (DailyLimitPicker) options.switcher.getCurrentView();
        daily.wheel.setCurrentItem(6);
        click(activity.backButton);
        assertEquals(5, SurveyStore.findSurvey(ctx, demo.recordId).rows);

        click(menu(options).afterQtyButton);
        WeeklyLimitPicker weekly = (WeeklyLimitPicker) options.switcher.getCurrentView();
        weekly.wheel.setCurrentItem(4);
        click(activity.backButton);
        assertEquals(7, SurveyStore.findSurvey(ctx, demo.recordId).columns);

        click(menu(options).secondaryButton);
        MonthlyLimitPicker monthly = (MonthlyLimitPicker) options.switcher.getCurrentView();
        monthly.wheel.setCurrentItem(27);
        click(activity.backButton);
        assertTrue(options.switcher.getCurrentView() instanceof OptionsScreen);
        assertEquals(30, SurveyStore.findSurvey(ctx, demo.recordId).weight);
    }

    private static SettingsView openSettings(AdminActivity activity) {
        ScreenHost options = openOptions(activity);
        click(menu(options).trialButton);
        return (SettingsView) options.switcher.getCurrentView();
    }

    @Test
    public void settingsDeleteAllResultsThenAllSurveys() throws Exception {
        Question demo = SurveyLoader.loadSurvey(ctx, true);
        SurveyLoader.loadSurvey(ctx, false);
        storeFinishedResult(demo, "result-1");
        assertEquals(1L, WorkSpecDao.countEligibleWorkSpecs(ctx));
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        SettingsView settings = openSettings(activity);

        click(settings.resetButton);
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0L, WorkSpecDao.countEligibleWorkSpecs(ctx));

        click(settings.deleteAllButton);
        assertFalse(settings.deleteAllButton.isEnabled());
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        String done = activity.getString(R.string.dialog_delete_all_complete);
        assertTrue(dialogText(), await(() -> resultShown() && done.equals(shownMessage())));
        // Only the default survey, loaded afresh, is left and it is the current one.
        Question[] left = SurveyStore.loadAllSurveys(ctx);
        assertEquals(1, left.length);
        assertEquals(left[0].recordId, SurveyHelper.getCurrentSurveyId());
        assertTrue(settings.deleteAllButton.isEnabled());
    }

    @Test
    public void settingsOrientationSwitchRestartsTheApp() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        SettingsView settings = openSettings(activity);
        click(settings.flashModeButton);
        latestDialog().getListView().setItemChecked(1, true);
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // Landscape asks before restarting.
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(survey.SurveyUtils.isLandscapeMode(ctx));
        assertTrue(activity.isFinishing());
        assertEquals(LaunchActivity.class.getName(), shadowOf(ctx).getNextStartedActivity().getComponent().getClassName());

        click(settings.flashModeButton);
        latestDialog().getListView().setItemChecked(0, true);
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(survey.SurveyUtils.isLandscapeMode(ctx));
        assertEquals(LaunchActivity.class.getName(), shadowOf(ctx).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startQueuesAnAutoUploadOnceEnoughResultsAreFinished() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        WorkRequestBuilder.instance = null;
        Question demo = SurveyLoader.loadSurvey(ctx, true);
        SurveyHelper.setCurrentSurveyId(ctx, demo.recordId);
        storeSetting(SurveyStore.findSurvey(ctx, demo.recordId), "AutoUploadAfterQty", "2");
        storeFinishedResult(demo, "result-1");

        ActivityController<AdminActivity> controller = Robolectric.buildActivity(AdminActivity.class).setup();
        assertTrue(WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("SyncWork").get().isEmpty());

        storeFinishedResult(demo, "result-2");
        controller.pause().stop().start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("SyncWork").get().size());
    }

    @Test
    public void notificationPromptOpensSettingsAndTheirResultRefreshesAlarms() throws Exception {
        // Alarms are flagged but none is stored, and notifications are off.
        app.survey.SurveyUtils.setHasAlarms(ctx, true);
        shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        assertEquals(activity.getString(R.string.notification_warning_message), shownMessage());

        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(19976, opened.requestCode);
        assertTrue(app.survey.SurveyUtils.hasAlarms(ctx));
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertFalse(app.survey.SurveyUtils.hasAlarms(ctx));
    }

    @Test
    public void invalidConfigurationDialogRetryDownloadsTheMissingSurvey() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        WorkRequestBuilder.instance = null;
        AdminActivity first = Robolectric.buildActivity(AdminActivity.class).setup().get();
        signIn(first);
        // The server lists surveys 1 and 2; a sign-in outside the launch flow downloads neither.
        assertNull(SurveyStore.findSurvey(ctx, 2));

        Robolectric.buildActivity(AdminActivity.class).setup();
        String invalid = ctx.getString(R.string.InvalidConfigurationMessage);
        assertTrue(dialogText(), await(() -> resultShown() && invalid.equals(shownMessage())));
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        networkUp();
        assertTrue(await(() -> SurveyStore.findSurvey(ctx, 2) != null));
    }
}
