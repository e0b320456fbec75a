package com.teltaria.engine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.AdminActivity;

import app.admin.AdminHomeView;
import app.admin.AdminScreenSwitcher;
import app.font.SurveyStore;
import app.support.DeviceAuthTask;
import app.support.StubServerFixture;
import app.survey.alarm.SurveyAlarmManager;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.export.SurveyEngine;
import settings.Holder;
import work.runtime.WorkSpecDao;

/** The sync and upload workers, enqueued as the app enqueues them and run by the real WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    private StubServerFixture fx;

    @Before
    public void setUp() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setMinimumLoggingLevel(Log.DEBUG).setExecutor(new SynchronousExecutor()).build());
        SurveyEngine.instance = null;
        Holder.reset();
        WorkRequestBuilder.instance = null;
        SurveyAlarmManager.instance = null;
        fx = new StubServerFixture();
        assertEquals("success", StubServerFixture.run(new DeviceAuthTask(fx.context, StubServerFixture.PIN, "Worker")).kind);
    }

    @After
    public void tearDown() {
        fx.stop();
    }

    private WorkInfo syncWork() throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(fx.context).getWorkInfosForUniqueWork("SyncWork").get();
        assertEquals(1, infos.size());
        return infos.get(0);
    }

    private static String shownMessage() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void syncDownloadsTheServersSurveysAndReportsToAdministration() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        activity.firstMenuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The admin home's sync button.
        ((AdminHomeView) ((AdminScreenSwitcher) activity.pageSwitcher.getCurrentView()).screens.getCurrentView()).clearButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The sync waits for a connected network, and runs to the end once the network is up.
        WorkInfo waiting = syncWork();
        assertEquals(NetworkType.CONNECTED, waiting.getConstraints().getRequiredNetworkType());
        assertEquals(WorkInfo.State.ENQUEUED, waiting.getState());
        WorkManagerTestInitHelper.getTestDriver(fx.context).setAllConstraintsMet(waiting.getId());
        shadowOf(Looper.getMainLooper()).idle();
        WorkInfo info = syncWork();
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertTrue(info.getTags().contains(SyncSurveyWorkManager.class.getName()));
        assertNotNull(SurveyStore.findSurvey(fx.context, 1));
        assertNotNull(SurveyStore.findSurvey(fx.context, 2));
        assertEquals(1, activity.networkListener.currentId);
        assertEquals(activity.getString(R.string.app_surveyupdated_success), shownMessage());
        assertNull(WorkRequestBuilder.getInstance().requestId);
    }

    @Test
    public void manualUploadSendsTheStoredResultAndTellsTheUser() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        fx.storeFinishedResult();
        WorkRequestBuilder.enqueueUploadWithFallback(activity, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, activity.networkListener.currentId);
        assertEquals(activity.getString(R.string.survey_upload_success_single), shownMessage());
        assertEquals(WorkInfo.State.SUCCEEDED, syncWork().getState());
        assertEquals(1, fx.server.getResults().size());
        assertEquals(0, WorkSpecDao.getEligibleWorkSpecs(fx.context).length);
    }

    @Test
    public void autoUploadRunsUnseen() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        fx.storeFinishedResult();
        WorkRequestBuilder.enqueueAutoUpload(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(WorkInfo.State.SUCCEEDED, syncWork().getState());
        assertEquals(1, fx.server.getResults().size());
        assertEquals(0, WorkSpecDao.getEligibleWorkSpecs(fx.context).length);
        assertEquals(0, activity.networkListener.currentId);
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown == null || !activity.getString(R.string.survey_upload_success_single).equals(String.valueOf(shadowOf(shown).getMessage())));
    }

    @Test
    public void uploadWithNothingPendingSucceedsWithoutContactingTheServer() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        WorkRequestBuilder.enqueueUploadWithFallback(activity, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(WorkInfo.State.SUCCEEDED, syncWork().getState());
        assertTrue(fx.server.getResults().isEmpty());
        assertEquals(activity.getString(R.string.app_surveyupload_nopending, 0), shownMessage());
    }

    @Test
    public void cancelOnTheProgressDialogCancelsTheQueuedSync() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        // A sync still waiting under the unique name, as one is while the dialog shows.
        OneTimeWorkRequest waiting = new OneTimeWorkRequest.Builder(SyncSurveyWorkManager.class)
                .setInitialDelay(1, TimeUnit.HOURS).build();
        WorkManager.getInstance(activity).enqueueUniqueWork("SyncWork", ExistingWorkPolicy.KEEP, waiting);
        WorkRequestBuilder.getInstance().start(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = (AlertDialog) activity.dialogController.progressDialog;
        assertNotNull(progress);
        assertTrue(progress.isShowing());

        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(WorkInfo.State.CANCELLED, syncWork().getState());
        assertNull(WorkRequestBuilder.getInstance().requestId);
        assertFalse(progress.isShowing());
    }
}
