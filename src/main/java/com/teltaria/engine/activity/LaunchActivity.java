/*
 * Runs the splash screen that decides where the app goes at startup. onStart starts a background
 * delay thread, and continueStandardLaunch checks the clock, the database and the surveys to
 * choose between the survey, administration or an error. Each result is posted back to the UI
 * thread through splashContainer. The launch flags (delayActive, cancelRequested, upgradeRunning,
 * started) are read and written under stateLock, which onCreate creates and onDestroy clears.
 * onStop and onDestroy cancel a running delay by setting cancelRequested, which the three launch
 * methods check before posting.
 */
package com.teltaria.engine.activity;

import com.teltaria.engine.R;

import app.survey.db.CounterColumns;
import app.survey.db.SurveyDatabase;
import app.survey.db.SurveyDatabaseHelper;

import app.results.OldDatabaseUpgradeTask;
import app.results.SurveyResultQueries;

import app.admin.ScreenTouchHandler;

import app.view.SurveyHelper;

import app.survey.alarm.SurveyAlarmManager;
import app.survey.alarm.WorkRequestBuilder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.photo.LaunchHolder;

import app.survey.SurveyUtils;

import app.survey.export.SurveyException;
import app.survey.export.SurveyEngine;

import app.font.SurveyStore;

import app.diagnostics.DiagnosticsLogger;

import app.controller.UpgradeCallback;
import app.controller.LaunchDialogListener;
import app.controller.LaunchRunnable;

import app.survey.model.CompletionState;
import app.survey.model.Question;

import app.dialog.DialogButtonListener;
import app.dialog.DismissClickListener;

import app.dispatch.ActionDispatcher;

import app.util.AppUtils;

import survey3.SurveyLoader;

import com.teltaria.engine.surveyscreen.ScreenFactory;

import java.util.Calendar;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("Registered")
public class LaunchActivity extends Activity {

    /**
     * Mode passed to the LaunchRunnable posted from onCreate.
     */
    public static final int    DEFAULT_MODE   = 0;

    public LinearLayout splashContainer;
    public ImageView    splashImage;
    public LinearLayout surveyLayout;
    public LinearLayout footerLayout;
    public TextView     statusText;

    /**
     * Set when onCreate returns early. onStart, onStop, onKeyDown and onDestroy then skip their
     * work, which matters because stateLock and the views are never created on those paths.
     */
    public boolean      finishing = false;
    /**
     * Set in onStart when the database file exists; it sends continueStandardLaunch straight to
     * launchAfterDelay.
     */
    public boolean      configExists = false;
    public boolean      started = false;

    /**
     * Guarded by stateLock. delayActive marks a running delay, and cancelRequested asks the launch
     * paths to stop instead of posting. Whichever path honours the cancel clears both flags.
     */
    public boolean      delayActive = false;
    public boolean      cancelRequested = false;
    public long         delayStartMillis;
    public long         delayEndMillis;
    public Thread       delayThread;
    /**
     * Shared by the UI thread and the delay thread. It exists only between onCreate, which creates
     * it, and onDestroy, which sets it to null.
     */
    public ReentrantLock stateLock;
    public boolean      twoFingerTouch = false;

    public String              dialogMessage;
    public SurveyException      pendingError;
    public OldDatabaseUpgradeTask upgradeTask;
    /**
     * While true, back is swallowed, onStart and onStop reattach or detach the upgrade task
     * listener, and onDestroy asks the upgrade to abort instead of cancelling the delay.
     */
    public boolean              upgradeRunning = false;
    public boolean              resumed = false;
    /**
     * Status text written back to statusText in onStart when the activity returns during an
     * upgrade.
     */
    public String               statusMessage = "";

    public final ScreenTouchHandler touchListener = new ScreenTouchHandler(8, this);
    /**
     * Run by the thread that startLaunchDelay creates.
     */
    public final LaunchRunnable delayRunnable = new LaunchRunnable(this, 1);

    public final DiagnosticsLogger upgradeListener = new DiagnosticsLogger(this);

    public final UpgradeCallback retryListener = new UpgradeCallback(0, this);

    /**
     * Listeners for the error dialog. continue or refresh drive the main button, cancel the
     * negative button and exit the second layout button. confirm drives the positive button, which
     * appears only when an error is passed.
     */
    public final LaunchDialogListener continueListener = new LaunchDialogListener(this, 0);
    public final LaunchDialogListener refreshListener = new LaunchDialogListener(this, 1);
    public final LaunchDialogListener exitListener = new LaunchDialogListener(this, 2);
    public final LaunchDialogListener cancelListener = new LaunchDialogListener(this, 3);
    public final LaunchDialogListener confirmListener = new LaunchDialogListener(this, 4);

    /**
     * Posts mode 6 to the UI thread unless a cancel is pending. In that case the cancel is
     * consumed, both flags are cleared and nothing is posted.
     */
    public final void launchAfterDelay() {
        this.stateLock.lock();
        if (this.cancelRequested) {
            this.delayActive = false;
            this.cancelRequested = false;
            this.stateLock.unlock();
            return;
        }
        this.stateLock.unlock();
        this.splashContainer.post(new LaunchRunnable(this, 6));
    }

    /**
     * Posts mode 4 unless cancelled. The flags are cleared under the lock before posting, so a
     * later startLaunchDelay can start a fresh delay.
     */
    public final void launchAdministration() {
        this.stateLock.lock();
        if (this.cancelRequested) {
            this.delayActive = false;
            this.cancelRequested = false;
            this.stateLock.unlock();
            return;
        }
        this.delayActive = false;
        this.cancelRequested = false;
        this.stateLock.unlock();
        this.splashContainer.post(new LaunchRunnable(this, 4));
    }

    /**
     * Same pattern as launchAdministration but posts mode 3.
     */
    public final void launchSurvey() {
        this.stateLock.lock();
        if (this.cancelRequested) {
            this.delayActive = false;
            this.cancelRequested = false;
            this.stateLock.unlock();
            return;
        }
        this.delayActive = false;
        this.cancelRequested = false;
        this.stateLock.unlock();
        this.splashContainer.post(new LaunchRunnable(this, 3));
    }

    /**
     * Clears the delay flags without checking cancelRequested, so a failure is reported even after
     * a cancel. It then posts a LaunchHolder carrying the exception.
     */
    public final void handleLaunchFailure(final SurveyException e) {
        this.stateLock.lock();
        this.delayActive = false;
        this.cancelRequested = false;
        this.stateLock.unlock();
        final LaunchHolder r = new LaunchHolder(this, e, 13, false);
        this.splashContainer.post(r);
    }

    /**
     * Chooses the launch target while holding stateLock for the whole decision. Every exit
     * releases the lock first, because the launch and failure methods take it again themselves.
     * Order: cancel check, existing configuration, old database cleanup, clock check, engine,
     * survey loading and selection, a second cancel check, path upgrade, authentication, then the
     * row count that picks survey or administration.
     */
    public static void continueStandardLaunch(LaunchActivity activity) {
        DiagnosticsLogger.logDebug(LaunchActivity.class, "Continuing standard launch");
        activity.stateLock.lock();
        if (activity.cancelRequested) {
            activity.delayActive = false;
            activity.cancelRequested = false;
            activity.stateLock.unlock();
            return;
        }
        // An existing database skips all selection and goes straight to launchAfterDelay.
        if (activity.configExists) {
            activity.stateLock.unlock();
            activity.launchAfterDelay();
            return;
        }
        try {
            SurveyDatabaseHelper.cleanupOldDatabase(activity);
        } catch (SurveyException e) {
            activity.stateLock.unlock();
            activity.handleLaunchFailure(e);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // A device clock reporting a year before 2015 ends selection here; the flags are cleared
        // and mode 2 is posted instead.
        if (calendar.get(Calendar.YEAR) < 2015) {

            activity.stateLock.unlock();
            activity.stateLock.lock();
            activity.delayActive = false;
            activity.cancelRequested = false;
            activity.stateLock.unlock();
            activity.splashContainer.post(new LaunchRunnable(activity, 2));
            return;
        }
        final SurveyEngine syslevel;
        try {
            syslevel = SurveyEngine.getInstance(activity);
        } catch (final SurveyException e2) {
            activity.stateLock.unlock();
            activity.handleLaunchFailure(e2);
            return;
        }
        final Question[] surveys;
        Question currentSurvey;
        try {
            surveys = SurveyStore.loadAllSurveys(activity);
            currentSurvey = SurveyHelper.getCurrentSurvey(activity);
        } catch (final SurveyException e3) {
            activity.stateLock.unlock();
            activity.handleLaunchFailure(e3);
            return;
        }
        // An Incomplete current survey is treated as no survey, so the selection below replaces
        // it.
        if (currentSurvey != null && currentSurvey.state == CompletionState.Incomplete) {
            currentSurvey = null;
        }
        // With no usable current survey, the first Available survey in load order is picked. For
        // example, states [Incomplete, Available, Available] give availableCount 2 and pick the
        // second array entry.
        if (currentSurvey == null) {
            int availableCount = 0;
            Question target = null;
            Question[] array;
            for (int length = (array = surveys).length, i = 0; i < length; ++i) {
                final Question survey = array[i];
                if (survey.state == CompletionState.Available) {
                    ++availableCount;
                    if (target == null) {
                        target = survey;
                    }
                }
            }
            // With none available, a survey is loaded fresh for the current screen size and made
            // current. Cleaning orphaned resources is best-effort, and its failure is ignored.
            if (availableCount == 0) {
                try {
                    currentSurvey = SurveyLoader.loadSurvey(activity,
                        survey.SurveyUtils.isLargeScreen(activity));
                    syslevel.setSurvey(currentSurvey);
                } catch (final SurveyException e4) {
                    activity.stateLock.unlock();
                    activity.handleLaunchFailure(e4);
                    return;
                }
                try {
                    ScreenFactory.cleanOrphanedResources(activity);
                } catch (final SurveyException ex) {}
            } else {
                try {
                    syslevel.setSurvey(target);
                    currentSurvey = target;
                } catch (final SurveyException ex2) {
                    activity.stateLock.unlock();
                    activity.handleLaunchFailure(ex2);
                    return;
                }
            }
        }
        // Checked again after the loading above; the lock is still held here.
        if (activity.cancelRequested) {
            activity.delayActive = false;
            activity.cancelRequested = false;
            activity.stateLock.unlock();
            return;
        }
        // A failed path upgrade is only printed and does not stop the launch.
        try {
            SurveyResultQueries.upgradeOldPath(activity, currentSurvey);
        } catch (final SurveyException e) {
            e.printStackTrace();
        }
        // When startup authentication is configured and the device is not authenticated, the
        // intent is marked with STARTUPMODEAUTHTOSURVEY and the user goes to administration first.
        if (activity.getResources().getBoolean(R.bool.startup_authentication_required)) {
            try {

                if (!SurveyUtils.isDeviceAuthenticated()) {
                    activity.getIntent().putExtra("STARTUPMODEAUTHTOSURVEY", true);
                    activity.stateLock.unlock();
                    activity.launchAdministration();
                    return;
                }
            } catch (final SurveyException e5) {
                activity.stateLock.unlock();
                activity.handleLaunchFailure(e5);
                return;
            }
        }
        // Counts location rows whose record id column matches the survey's server id. A failed
        // count is logged and treated as 0, which sends the user to administration.
        if (currentSurvey != null) {
            long locationCount;
            try {
                locationCount = SurveyDatabase.countRows(activity,
                    SurveyDatabase.locationTable, "KVNSDJKVNS",
                    SurveyDatabase.buildWhereClause(new WorkRequestBuilder[] {CounterColumns.recordIdColumn}),
                    new String[] {String.valueOf(currentSurvey.serverId)});
            } catch (SurveyException e6) {
                DiagnosticsLogger.logAppException(app.survey.export.SurveyStore.class, e6);
                locationCount = 0L;
            }
            // Examples: 1 row on a read-only survey opens the survey, and 3 rows open the survey.
            // 1 row on a survey that is not read-only, or 0 rows, opens administration.
            if (locationCount == 1 && currentSurvey.readOnly) {
                DiagnosticsLogger.logAction(LaunchActivity.class,
                        "Launching to survey becuase survey is purchased");
                activity.stateLock.unlock();
                activity.launchSurvey();
            } else if (locationCount > 1) {
                DiagnosticsLogger.logAction(LaunchActivity.class,
                        "Launching to survey due to existing incomplete survey");
                activity.stateLock.unlock();
                activity.launchSurvey();
            } else {
                DiagnosticsLogger.logAction(LaunchActivity.class, "Launching to administration");
                activity.stateLock.unlock();
                activity.launchAdministration();
            }
        } else {
            // No survey could be chosen, so administration is the only target.
            activity.stateLock.unlock();
            activity.launchAdministration();
        }
    }

    /**
     * Starts at most one delay thread. If one is already running, a pending cancel from onStop is
     * withdrawn so that thread carries on instead of a second being started. The new thread is
     * started only after the lock is released.
     */
    public final void startLaunchDelay() {

        this.stateLock.lock();
        if (this.delayActive) {
            DiagnosticsLogger.logDebug(LaunchActivity.class,
                    "Launch delay is already running.");
            this.cancelRequested = false;
            this.stateLock.unlock();
            return;
        }
        DiagnosticsLogger.logDebug(LaunchActivity.class, "Starting launch delay.");
        this.delayActive = true;
        this.cancelRequested = false;
        this.delayStartMillis = System.currentTimeMillis();
        this.delayEndMillis = System.currentTimeMillis();
        this.delayThread = new Thread(this.delayRunnable);
        this.stateLock.unlock();
        this.delayThread.start();
    }

    /**
     * Shows a dialog built from alert_download_error whose main button depends on how many
     * completed results exist. With an error it gets the download-failed title and an extra
     * positive button. Without one, only the negative button is added next to the two layout
     * buttons.
     */
    public final void showErrorDialog(String message, SurveyException error) {
        final String btnLabel1;
        final String btnLabel2;
        final String btnLabel3;
        final String btnLabel4;
        final String dialog_title;
        LaunchDialogListener action2;
        final LaunchDialogListener action3;
        final LaunchDialogListener action4;

        this.dialogMessage = message;
        this.pendingError = error;
        // A failed count stays 0 and so leads to the refresh button.
        long completedResults = 0L;
        try {
            completedResults = SurveyResultQueries.countCompletedResults(this);
        } catch (SurveyException ex) {
        }
        // 0 results give refresh, 1 gives continue, and more give the counted continue label. For
        // example, 4 results format the multiple-continue string with 4, still using
        // continueListener.
        if (completedResults == 0) {
            btnLabel1 = getString(R.string.btn_MS_refresh);
            action2 = this.refreshListener;
        } else if (completedResults == 1) {
            btnLabel1 = getString(R.string.btn_MS_continue);
            action2 = this.continueListener;

        } else {
            btnLabel1 = getString(R.string.btn_MS_continue_multiple,
                    completedResults);
            action2 = this.continueListener;
        }
        action3 = this.cancelListener;
        action4 = this.exitListener;
        if (error != null) {
            dialog_title = getString(R.string.title_download_failed);
            btnLabel2 = getString(R.string.btn_write_log);
            btnLabel3 = getString(R.string.btn_exit);
            btnLabel4 = getString(R.string.btn_admin_server);
            final LaunchDialogListener errorListener = this.confirmListener;
            final AlertDialog.Builder builder = app.dialog.AppUtils.createAlertBuilder(this);
            builder.setTitle(dialog_title);
            // Not cancelable, so the dialog closes only through its buttons.
            builder.setCancelable(false);
            final View alertLayout = View.inflate(this, R.layout.alert_download_error, null);
            ((TextView) alertLayout.findViewById(R.id.text)).setText(message);
            final Button btn1 = (Button) alertLayout.findViewById(R.id.alertbtn1);
            btn1.setText(btnLabel1);
            final Button btn2 = (Button) alertLayout.findViewById(R.id.alertbtn2);
            btn2.setText(btnLabel2);
            builder.setView(alertLayout);
            builder.setNegativeButton(btnLabel3, action3);
            builder.setPositiveButton(btnLabel4, errorListener);
            // The dialog is created before the layout buttons get their listeners, because those
            // listeners are given the dialog instance.
            final AlertDialog dialog = builder.create();
            btn1.setOnClickListener(new DialogButtonListener(dialog, action2, 3));
            btn2.setOnClickListener(new DismissClickListener(dialog, action4, 0));
            dialog.show();
        } else {
            dialog_title = getString(R.string.title_download_error);
            btnLabel2 = getString(R.string.btn_write_log);
            btnLabel3 = getString(R.string.btn_exit);
            final AlertDialog.Builder builder = app.dialog.AppUtils.createAlertBuilder(this);
            builder.setTitle(dialog_title);
            builder.setCancelable(false);
            final View alertLayout = View.inflate(this, R.layout.alert_download_error, null);
            ((TextView) alertLayout.findViewById(R.id.text)).setText(message);
            final Button btn1 = (Button) alertLayout.findViewById(R.id.alertbtn1);
            btn1.setText(btnLabel1);
            final Button btn2 = (Button) alertLayout.findViewById(R.id.alertbtn2);
            btn2.setText(btnLabel2);
            builder.setView(alertLayout);
            builder.setNegativeButton(btnLabel3, action3);
            final AlertDialog dialog = builder.create();
            btn1.setOnClickListener(new DialogButtonListener(dialog, action2, 2));
            btn2.setOnClickListener(new DismissClickListener(dialog, action4, 1));
            dialog.show();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An instance relaunched into a task that was brought to the front finishes at once.
        // stateLock is never created on this path, which is why the other callbacks check
        // finishing first.
        if ((this.getIntent().getFlags()
                & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            this.finishing = true;
            this.finish();
            return;
        }
        this.finishing = false;
        DiagnosticsLogger.logDebug(LaunchActivity.class, "Started application launch");

        // On an orientation mismatch, a landscape-specific layout is shown only in landscape. The
        // orientation is then adjusted and the activity is marked finishing, without building the
        // launch screen.
        if (!AppUtils.matchesDeviceOrientation(this)) {
            if (AppUtils.isLandscape(this)) {
                this.setContentView(R.layout.activity_system_wrong_orientation_landscape);
            }
            AppUtils.setAdaptiveOrientation(this);
            this.finishing = true;
            return;
        }
        this.finishing = false;
        // Paired with endSession in onDestroy.
        SurveyEngine.startSession(this);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_launch2);


        this.splashContainer = (LinearLayout) this.findViewById(R.id.splash_container);
        this.splashImage = (ImageView) this
                .findViewById(R.id.splashscr_image);
        this.statusText = (TextView) this.findViewById(R.id.splashscr_status);
        this.surveyLayout = (LinearLayout) findViewById(R.id.splash_image_container);
        this.footerLayout = (LinearLayout) findViewById(R.id.splashscr_footer);


        // Created before the touch listener is attached and the first runnable is posted.
        this.stateLock = new ReentrantLock();
        try {

            // Optional splash switch. With the image container enabled, the other layouts are
            // hidden and the splash fills the screen, center-cropped on white. Otherwise the image
            // is hidden and the splash becomes the container background. Any failure is logged and
            // the launch continues.
            if (this.getResources().getBoolean(R.bool.support_switching_splash_screen)) {
                boolean splashImageContainer = this.getResources().getBoolean(R.bool.enable_splash_image_container);
                int bgColor = this.getResources().getColor(R.color.white);
                if (splashImageContainer) {
                    this.surveyLayout.setVisibility(View.GONE);
                    this.footerLayout.setVisibility(View.GONE);

                    this.splashImage.setImageResource(R.drawable.splash);

                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    this.splashImage.setLayoutParams(layoutParams);

                    this.splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    this.splashContainer.setBackgroundColor(bgColor);

                } else {
                    this.splashImage.setVisibility(View.GONE);
                    this.splashContainer.setBackgroundResource(R.drawable.splash);
                }
            }
        } catch (final Exception e3) {
            DiagnosticsLogger.logErrorWithCause(LaunchActivity.class, "Error chainging splash screen", e3);
        }
        this.splashContainer.setOnTouchListener(this.touchListener);
        // Posted to the view's queue, so it runs on the UI thread after onCreate finishes.
        final LaunchRunnable r = new LaunchRunnable(this, DEFAULT_MODE);
        this.splashContainer.post(r);
        try {
            // Reapply the saved language if a language changer is set up
            final SurveyEngine engine = SurveyEngine.getInstance(this);
            // The engine's own context is used for the switch. A failing engine lookup skips this
            // step silently.
            final ActionDispatcher languageChanger = (ActionDispatcher) engine.opsList;
            if (languageChanger != null) {
                final Context context = (Context) engine.context;
                languageChanger.switchLanguage(context, SurveyHelper.getCurrentLocale());
            }
        } catch (final SurveyException ignored) {
        }
    }

    @Override
    public final void onDestroy() {
        // Instances that returned early from onCreate skip all cleanup, since they never created
        // stateLock or the views.
        if (this.finishing) {
            super.onDestroy();
            return;
        }
        this.stateLock.lock();
        if (this.delayActive) { // We are launching
            DiagnosticsLogger.logDebug(LaunchActivity.class,
                    "onDestroy Waiting for launch delay to stop");
            if (!this.cancelRequested) {
                this.cancelRequested = true;
            }
            this.stateLock.unlock();
            // After requesting a cancel, polls every 500 ms for at most 10 rounds. Destroy
            // therefore waits up to about 5 seconds for a launch path to clear delayActive, then
            // continues either way.
            int i = 0;
            while (true) {
                this.stateLock.lock();
                if (!this.delayActive) {
                    this.stateLock.unlock();
                    break;
                }
                this.stateLock.unlock();
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ignored) {
                }
                ++i;
                if (i == 10) {
                    break;
                }
            }
        } else if (this.upgradeRunning) {
            // The abort goes through the task's static flag, and only when a task exists and
            // reports that it is running.
            if (upgradeTask != null && OldDatabaseUpgradeTask.upgradeRunning) {
                DiagnosticsLogger.logTechnical(OldDatabaseUpgradeTask.class, "Aborting upgrade task");
                OldDatabaseUpgradeTask.abortRequested = true;
            }
            this.stateLock.unlock();
        } else {
            this.stateLock.unlock();
        }
        DiagnosticsLogger.logDebug(LaunchActivity.class, "onDestroy Continue destroy");
        // Cleanup order: view references, then app.dialog.AppUtils.releaseActivity, then the lock,
        // then the session opened in onCreate.
        this.splashContainer = null;
        this.splashImage = null;
        this.statusText = null;
        app.dialog.AppUtils.releaseActivity(this);
        this.stateLock = null;
        SurveyEngine.endSession(this);
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(final int keyCode,
            final KeyEvent event) {
        if (this.finishing) {
            return super.onKeyDown(keyCode, event);
        }
        // 4 is the Android back key code; returning true consumes it while an upgrade runs.
        if (keyCode == 4) {
            if (this.upgradeRunning) {
                return true; // Back is blocked while the database upgrade runs
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Skipped for instances that returned early, which have no lock.
        if (this.finishing) {
            return;
        }
        // Paired with onActivityStopped in onStop.
        SurveyAlarmManager.getInstance().onActivityStarted(this);
        this.stateLock.lock();
        this.started = true;
        if (SurveyDatabaseHelper
                .getDatabaseFile(this).exists()) {
            this.configExists = true;
        }
        // Returning during an upgrade restores its status text, reattaches the progress listener
        // and marks resumed, without starting a launch.
        if (this.upgradeRunning) {
            try {
                this.statusText.setText(this.statusMessage);
            } catch (final Exception e3) {
                DiagnosticsLogger.logThrowable(LaunchActivity.class, e3);
            }
            if (this.upgradeTask != null) {
                this.upgradeTask.listener = this.upgradeListener;
            }
            this.resumed = true;
            this.stateLock.unlock();
            return;
        }
        try {
            this.statusText.setText(this.getResources()
                    .getString(R.string.splashscr_status_launching));
        } catch (final Exception e4) {
            DiagnosticsLogger.logThrowable(LaunchActivity.class, e4);
        }
        // Unlocked before startLaunchDelay, which takes the lock itself.
        this.stateLock.unlock();
        this.startLaunchDelay();
    }

    @Override
    public final void onStop() {
        if (this.finishing) {
            super.onStop();
            return;
        }
        // During an upgrade, the task's listener is detached; otherwise a running delay is asked
        // to cancel.
        this.stateLock.lock();
        if (this.upgradeRunning) {
            if (this.upgradeTask != null) {
                this.upgradeTask.listener = null;
            }
            this.resumed = false;
        } else { // We are launching
            // The lock is released and retaken around the delay check, then taken once more, so
            // exactly one hold remains for the unlock after the branch.
            this.stateLock.unlock();
            this.stateLock.lock();
            if (this.delayActive) {
                DiagnosticsLogger.logDebug(LaunchActivity.class,
                        "Launch delay is running aborting.");
                this.cancelRequested = true;
                this.stateLock.unlock();
            } else {
                DiagnosticsLogger.logDebug(LaunchActivity.class,
                        "Launch delay is not running.");
                this.stateLock.unlock();
            }
            this.stateLock.lock();
        }
        this.started = false;
        this.stateLock.unlock();

        SurveyAlarmManager.getInstance().onActivityStopped();
        super.onStop();
    }

    /**
     * Builds the message from the exception's description plus a support note and passes the
     * exception along. Since e is dereferenced it is non-null, so the dialog takes its error
     * branch with the extra positive button.
     */
    public static void showLaunchError(final LaunchActivity activity,
            final SurveyException e) {
        activity.showErrorDialog(new StringBuilder()
                .append(activity.getString(R.string.dialog_communication))
                .append(e.describe(activity)).append("\n\n")
                .append(activity.getString(R.string.dialog_contact_support))
                .append(" Exception")
                .toString(), e);
    }

}
