/*
 * Runnable that has the driver build and show the survey view for the given screens, always
 * passing 3 as the start index. Any exception escaping createView, including a
 * NullPointerException from a null controller, is logged. It is then passed to driver.fail wrapped
 * as a SurveyException with code 10, so the error reaches the UI through ErrorDisplayTask mode 0.
 */
package app.controller;

import app.diagnostics.DiagnosticsLogger;
import app.survey.export.SurveyFlowController;
import app.survey.export.SurveyException;
import app.survey.model.Question2;
import com.teltaria.engine.activity.SurveyActivity;

public final class ViewCreationTask implements Runnable {
    public final Question2[] screens;
    public final ActivityHolder2 host;
    public final SurveyDriver driver;
    public final SurveyActivity activity;
    public final SurveyFlowController state;
    public final ResumeDialogRunnable callback;

    public ViewCreationTask(
            SurveyDriver driver,
            SurveyActivity activity,
            SurveyFlowController state,
            Question2[] screens,
            ActivityHolder2 host,
            ResumeDialogRunnable callback) {
        this.driver = driver;
        this.activity = activity;
        this.state = state;
        this.screens = screens;
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            driver.createView(activity, state, screens, 3, host, callback);
        } catch (Exception e) {
            DiagnosticsLogger.logThrowable(SurveyDriver.class, e);
            driver.fail(activity, new SurveyException(10, e), host);
        }
    }
}
