/*
 * Runnable that SurveyDriver.callOnUi posts to the UI thread. It calls the supplier, stores the
 * result or error in public fields and releases the semaphore the caller is polling.
 */
package app.controller;

import app.survey.export.SurveyException;

import java.util.concurrent.Semaphore;

public final class BlockingCallTask implements Runnable {
    public final Semaphore done;

    public final SurveyDriver driver;
    public final ResultSupplier supplier;
    public SurveyException error;
    public Object result;

    public BlockingCallTask(
            SurveyDriver driver,
            Semaphore done,
            ResultSupplier supplier
    ) {
        this.driver = driver;
        this.done = done;
        this.supplier = supplier;

        error = null;
        result = null;
    }

    @Override
    public void run() {
        // A stopped or killed driver skips the supplier but still releases, so the waiter's
        // tryAcquire succeeds.
        if (driver.killed || !driver.active) {
            done.release();
            return;
        }

        try {
            result = supplier.get();
        } catch (SurveyException e) {
            error = e;
        } catch (Exception e) {
            // Exceptions other than SurveyException are wrapped with code 11, so callers only ever
            // see SurveyException.
            error =
                    new SurveyException(11, e);
        } finally {
            done.release();
        }
    }
}
