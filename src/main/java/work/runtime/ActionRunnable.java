/*
 * Runs one of two unrelated jobs, chosen by kind, and casts its five Object fields to the types
 * that job needs. Kind 0 runs a traced block and reports the outcome to both a LiveData and a
 * future completer. Any other kind shows the survey view on the UI thread, resets it, stops the
 * driver and may then post a resume runnable.
 */
package work.runtime;

import android.os.Trace;

import androidx.work.Operation;

import app.controller.ActivityHolder2;
import app.controller.ResetTask;
import app.controller.ResumeDialogRunnable;
import app.controller.SurveyContext;
import app.controller.SurveyDriver;
import app.diagnostics.DiagnosticsLogger;
import app.survey.export.SurveyException;
import app.survey.layout.BaseSurveyView;
import app.survey.layout.WorkerTask;
import app.sync.SyncHelper;
import com.teltaria.engine.activity.SurveyActivity;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import jvm.Checks;
import kotlin.jvm.functions.Function0;

public final class ActionRunnable implements Runnable {
    /**
     * 0 selects the traced-block job and every other value selects the survey-view job. A field
     * holding the wrong type makes run throw ClassCastException.
     */
    public final int kind;
    public final Object context;
    public final Object action;
    public final Object completer;
    public final Object callback;
    public final Object owner;

    /**
     * Arguments arrive in a different order from the fields: owner first and kind last.
     */
    public ActionRunnable(Object owner, Object context, Object action, Object completer, Object callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.context = context;
        this.action = action;
        this.completer = completer;
        this.callback = callback;
    }
    @Override
    public final void run() {
        switch (kind) {
            default:
                SurveyActivity activity = (SurveyActivity) context;
                ActivityHolder2 activityHolder = (ActivityHolder2) action;
                BaseSurveyView surveyView = (BaseSurveyView) completer;
                SurveyDriver driver = (SurveyDriver) owner;
                try {
                    try {
                        driver.runOnUi(activity, new WorkerTask(4, activityHolder, surveyView));
                        surveyView.unbindQuestion(new SurveyContext(driver, activity, 2));
                    } catch (SurveyException ex) {
                        // A failure while showing the view is reported to the activity and ends
                        // run before the reset and stop below.
                        DiagnosticsLogger.logError(SurveyDriver.class, "Unable to show current view");
                        driver.failOnActivity(activity, ex, activityHolder);
                        return;
                    }
                    try {
                        driver.runOnUi(activity, new ResetTask(activityHolder, surveyView));
                        // The driver is stopped on every path here. Only a live driver with a
                        // non-null callback also gets the resume runnable posted to the UI thread,
                        // after stop returns.
                        if (!driver.killed) {
                            ResumeDialogRunnable runnable = (ResumeDialogRunnable) callback;
                            if (runnable != null) {
                                driver.stop();
                                activity.runOnUiThread(runnable);
                            } else {
                                driver.stop();
                            }
                        } else {
                            driver.stop();
                        }
                    } catch (SurveyException ex) {
                        // A failed reset is only logged, so in that case the driver is not stopped
                        // and the activity is not failed.
                        DiagnosticsLogger.logAppException(SurveyDriver.class, ex);
                    }
                } catch (Exception ex) {
                    // Any other exception from either step is wrapped as SurveyException code 10
                    // and reported to the activity.
                    DiagnosticsLogger.logThrowable(SurveyDriver.class, ex);
                    SurveyException surveyException = new SurveyException(10, ex);
                    driver.failOnActivity(activity, surveyException, activityHolder);
                }
                break;
            case 0:
                String label = (String) context;
                Function0 block = (Function0) action;
                androidx.lifecycle.MutableLiveData liveData = (androidx.lifecycle.MutableLiveData) completer;
                CallbackToFutureAdapter.Completer resultCompleter = (CallbackToFutureAdapter.Completer) callback;
                Clock tracer = (Clock) owner;
                // Throws NullPointerException when owner is null, before any tracing starts.
                tracer.getClass();
                boolean _isTraceEnabled = SyncHelper.isTraceEnabled();
                try {
                    // The label is checked and a trace section opened only when tracing is
                    // enabled. The same flag, read once above, decides whether finally closes the
                    // section, so begin and end stay paired.
                    if (_isTraceEnabled) {
                        Checks.checkParameterNotNull(label, "label");
                        Trace.beginSection(SyncHelper.truncate(label));
                    }
                    try {
                        block.invoke();
                        Operation.State Success = Operation.SUCCESS;
                        liveData.postValue(Success);
                        resultCompleter.set(Success);
                    } catch (Throwable throwable) {
                        liveData.postValue(new Operation.State.FAILURE(throwable));
                        resultCompleter.setException(throwable);
                    }
                } finally {
                    if (_isTraceEnabled) {
                        Trace.endSection();
                    }
                }
        }
    }
}
