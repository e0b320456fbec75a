package app.runner;

import app.controller.Action;
import app.controller.SurveyDriver;
import app.survey.export.SurveyException;

import java.util.concurrent.Semaphore;

/**
 * Runs an action on the UI thread for SurveyDriver.runOnUi. It releases the semaphore in every
 * outcome so the waiting worker can continue, and keeps the action's failure for it.
 */
public final class UiActionTask implements Runnable {
    public final SurveyDriver driver;
    public final Semaphore done;
    public final Action action;
    public SurveyException error;

    public UiActionTask(SurveyDriver driver, Semaphore done, Action action) {
        this.driver = driver;
        this.done = done;
        this.action = action;
        this.error = null;
    }

    @Override
    public void run() {
        // A stopped driver releases at once and runs nothing.
        if (driver.killed || !driver.active) {
            done.release();
            return;
        }

        try {
            action.perform();
        } catch (SurveyException e) {
            error = e;
        } catch (Exception e) {
            // As in BlockingCallTask, other exceptions are wrapped with code 11.
            error = new SurveyException(11, e);
        } finally {
            done.release();
        }
    }
}
