/*
 * Builds and shows a survey view from a background thread while every view operation runs on the
 * UI thread. runOnUi and callOnUi post a task and then poll its semaphore every 10 ms until it is
 * released or the driver is stopped or killed, rethrowing any SurveyException the task stored.
 * createView chains these calls to build, bind, configure and show the view. Every failure path
 * posts an error Action and then calls stop. Nothing here sets active to true, so a caller must
 * set it before any UI work can run.
 */
package app.controller;

import app.diagnostics.DiagnosticsLogger;
import app.runner.UiActionTask;
import app.survey.export.SurveyException;
import app.survey.export.SurveyFlowController;
import app.survey.layout.BaseSurveyView;
import app.survey.layout.LinkedBorderLayout;
import app.survey.layout.ScreenSupplier;
import app.survey.layout.SingleScreenLayout;
import app.survey.layout.WorkerTask;
import app.survey.model.Question2;
import app.session.LogSession;
import app.view.SurveyHelper;
import com.teltaria.engine.activity.SurveyActivity;
import work.runtime.ScreenShowTask;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class SurveyDriver {
    /**
     * Must be true for runOnUi and callOnUi to post anything. Only stop clears it.
     */
    public boolean active;
    /**
     * When set, waits end early and createView bails out. stop logs it and resets it to false.
     */
    public boolean killed;

    public void start(
            KeyboardController host,
            ActivityHolder2 holder) {
        // Despite the method's name, this ends the run quietly: a ResetTask hides the loading
        // indicator and clears busy, then stop follows. If the task throws, the exception is only
        // logged and stop is not reached.
        try {
            runOnUi(
                    host,
                    new ResetTask(
                            holder));
            stop();
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(
                    SurveyDriver.class,
                    e);
        }
    }

    public void failOnActivity(
            SurveyActivity activity,
            SurveyException error,
            ActivityHolder2 host) {
        // Mode 1 always shows the error in a dialog. If posting fails, the error is logged and the
        // driver is left active.
        try {
            runOnUi(
                    activity,
                    new ErrorDisplayTask(
                            host,
                            error,
                            1));
            stop();
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(
                    SurveyDriver.class,
                    e);
        }
    }

    public void fail(
            KeyboardController host,
            SurveyException error,
            ActivityHolder2 activity) {
        // Mode 0 lets ErrorDisplayTask choose between logging, showError and a dialog, depending
        // on the controller.
        try {
            runOnUi(
                    host,
                    new ErrorDisplayTask(
                            activity,
                            error,
                            0));
            stop();
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(
                    SurveyDriver.class,
                    e);
        }
    }

    public void createView(
            SurveyActivity activity,
            SurveyFlowController controller,
            Question2[] screens,
            int startIndex,
            ActivityHolder2 host,
            ResumeDialogRunnable callback) {
        // killed is checked before any UI work and again after the screens are built, because it
        // can be set while the UI calls are pending.
        if (killed) {
            stop();
            return;
        }

        BaseSurveyView view = null;
        try {
            DiagnosticsLogger.logDebug(
                    SurveyActivity.class,
                    "Creating view for "
                            + screens.length
                            + " screens frames");

            // Zero screens leave view null. That later ends the run through start without showing
            // anything.
            if (screens.length == 0) {
                DiagnosticsLogger.logError(
                        SurveyDriver.class,
                        "Unable to create survey view. View will have no screens.");
            } else if (screens.length == 1) {
                Question2 screen = screens[0];

                // Exactly one screen is built directly by a WorkerTask into a SingleScreenLayout.
                SingleScreenLayout singleScreen =
                        (SingleScreenLayout)
                                callOnUi(
                                        activity,
                                        new WorkerTask(
                                                0,
                                                activity,
                                                screen));

                view = singleScreen;
            } else {
                // With two or more screens, an empty LinkedBorderLayout is created first with
                // ScreenSupplier mode 4. Each screen is then supplied in order with mode 0 and
                // that frame, so three screens cost four UI round trips.
                LinkedBorderLayout frame =
                        (LinkedBorderLayout)
                                callOnUi(
                                        activity,
                                        new ScreenSupplier(
                                                activity,
                                                null,
                                                null,
                                                4));

                new ArrayList<>();
                for (Question2 screen : screens) {
                    callOnUi(
                            activity,
                            new ScreenSupplier(
                                    activity,
                                    screen,
                                    frame,
                                    0));
                }

                view = frame;
            }
        } catch (SurveyException e) {
            failOnActivity(activity, e, host);
            return;
        }

        DiagnosticsLogger.logDebug(
                SurveyActivity.class,
                "Screen creation done");

        // view is also null when callOnUi returned null because the driver stopped during
        // creation.
        if (view == null) {
            start(activity, host);
            return;
        }

        if (killed) {
            stop();
            return;
        }

        try {
            view.bindQuestion(new SurveyContext(this, activity, 4));
        } catch (SurveyException e) {
            failOnActivity(activity, e, host);
            return;
        }

        boolean hideStartScreens = false;
        boolean autoFinish = false;

        try {
            // A null controller throws NullPointerException here. The catch below takes only
            // SurveyException, so it leaves this method.
            controller.getClass();
            // The two settings are read in separate try blocks, so a failure on one keeps its
            // default of false without affecting the other.
            hideStartScreens = SurveyHelper.isHideSurveyStartScreen();
        } catch (SurveyException e) {
        }

        try {
            autoFinish = SurveyHelper.isAutoSurveyFinishScreen();
        } catch (SurveyException e) {
        }

        try {
            // hideStartScreens becomes ViewStateUpdater's nextVisible, which decides Next on the
            // first screen. autoFinish becomes skipReset, which stops the inactivity timer
            // starting on the last screen.
            runOnUi(activity, new ViewStateUpdater(host, hideStartScreens, autoFinish));
        } catch (SurveyException e) {
            failOnActivity(activity, e, host);
            return;
        }

        // The session carries the callback, activity, host and this driver. It is registered as
        // the switch listener before ScreenShowTask is posted.
        LogSession session = new LogSession();
        session.callback = callback;
        session.activity = activity;
        session.host = host;
        session.driver = this;

        view.setOnViewSwitchCompleteListener(session);

        try {
            runOnUi(
                    activity,
                    new ScreenShowTask(
                            host,
                            view,
                            startIndex));
        } catch (SurveyException e) {
            failOnActivity(activity, e, host);
        }
    }

    /**
     * Clearing active makes any pending wait return at its next 10 ms check. A set killed flag is
     * logged and reset, so a later run does not start out killed.
     */
    public void stop() {
        if (killed) {
            DiagnosticsLogger.logDebug(
                    SurveyDriver.class,
                    "Driver Killed!!!");
            killed = false;
        }
        active = false;
    }

    // Posts the action to the UI thread and waits until it finishes or the driver stops.
    public void runOnUi(
            KeyboardController host,
            Action action) throws SurveyException {
        // A stopped or killed driver returns at once and the action is never posted.
        if (killed || !active) {
            return;
        }

        // The semaphore starts with no permits, so tryAcquire succeeds only after the posted task
        // releases one.
        Semaphore semaphore = new Semaphore(0);
        UiActionTask task = new UiActionTask(
                this,
                semaphore,
                action);

        ((SurveyActivity) host).runOnUiThread(task);

        boolean acquired = false;
        // The loop polls in 10 ms slices instead of blocking, so a stop or kill is noticed within
        // about 10 ms. An interrupt is printed and polling continues.
        while (!acquired) {
            try {
                acquired =
                        semaphore.tryAcquire(
                                10,
                                TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (killed || !active) {
                return;
            }
        }

        // The task's error is rethrown only while the driver is still running. Once it has
        // stopped, the error is dropped.
        if (!killed && active) {
            SurveyException error = task.error;
            if (error != null) {
                throw error;
            }
        }
    }

    // Runs the supplier on the UI thread and waits for its result.
    public Object callOnUi(
            SurveyActivity activity,
            ResultSupplier supplier) throws SurveyException {
        // A stopped or killed driver returns null without posting. createView treats a null view
        // as the end of the run.
        if (killed || !active)
            return null;

        Semaphore semaphore = new Semaphore(0);
        BlockingCallTask task =
                new BlockingCallTask(
                        this,
                        semaphore,
                        supplier);
        activity.runOnUiThread(task);

        boolean acquired = false;
        while (!acquired) {
            try {
                acquired =
                        semaphore.tryAcquire(
                                10,
                                TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Unlike runOnUi, this breaks and still returns task.result, which stays null unless
            // the supplier had already finished.
            if (killed || !active) {
                break;
            }
        }

        if (!killed && active) {
            if (task.error != null) {
                throw task.error;
            }
        }

        return task.result;
    }
}
