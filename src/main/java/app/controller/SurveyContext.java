package app.controller;

import app.survey.export.SurveyException;
import com.teltaria.engine.activity.SurveyActivity;

/**
 * Given to a survey view while the driver binds or unbinds its questions off the UI thread. Each
 * enqueued action is posted to the UI thread and waited for, in the order enqueued; once the
 * driver is stopped the rest are dropped.
 */
public final class SurveyContext {
    public final SurveyDriver driver;
    public final SurveyActivity activity;
    /**
     * 4 while the view's questions are bound, 2 while they are unbound.
     */
    public final int kind;

    public SurveyContext(SurveyDriver driver, SurveyActivity activity, int kind) {
        this.driver = driver;
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * The action's SurveyException reaches the caller.
     */
    public void enqueue(Action action) throws SurveyException {
        this.driver.runOnUi(this.activity, action);
    }
}
