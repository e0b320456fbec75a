package app.controller;

import java.util.ArrayList;

import app.diagnostics.DiagnosticsLogger;
import app.dialog.AppUtils;
import app.font.FontFileUtil;
import app.survey.export.SurveyException;
import app.survey.export.SurveyFlowController;
import app.survey.layout.BaseSurveyView;
import app.survey.model.AnswerRecord;
import app.survey.model.Question2;
import app.survey.model.RuleAction;
import app.survey.model.Validation;
import com.teltaria.engine.activity.SurveyActivity;

/**
 * Worker-side step from the shown survey view to the next or the previous one. Mode 0 goes back:
 * the screens of the view are marked unfinished and the path steps back one page; on the first
 * page there is nothing to go back to, and the survey is left for the menu with its result kept.
 * Mode 1 goes on: the screens validate and save their answers, the page's own message rules run,
 * and the survey's transitions decide the next page; past the last page the survey finishes.
 * UI work is posted through the driver and waited for. Failures go to the driver's error path.
 */
public final class ValueType implements Runnable {
    public final SurveyDriver driver;
    public final BaseSurveyView view;
    public final SurveyActivity activity;
    public final ActivityHolder2 host;
    public final SurveyFlowController controller;
    public final int mode;

    public ValueType(SurveyDriver driver, BaseSurveyView view, SurveyActivity activity, ActivityHolder2 host,
            SurveyFlowController controller, int mode) {
        this.driver = driver;
        this.view = view;
        this.activity = activity;
        this.host = host;
        this.controller = controller;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            if (this.mode == 0) {
                goBack();
            } else {
                goNext();
            }
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(SurveyDriver.class, e);
            this.driver.fail(this.activity, e, this.host);
        } catch (Exception e) {
            DiagnosticsLogger.logThrowable(SurveyDriver.class, e);
            this.driver.fail(this.activity, new SurveyException(10, e), this.host);
        }
    }

    public void goBack() throws SurveyException {
        final BaseSurveyView current = this.view;
        // The screens left backwards count as not finished until Next is pressed on them again.
        this.driver.runOnUi(this.activity, new Action() {
            @Override
            public void perform() throws SurveyException {
                current.loadData();
            }
        });
        // A driver stopped meanwhile (the activity paused) leaves the path as it is.
        if (this.driver.killed || !this.driver.active) {
            this.driver.stop();
            return;
        }
        Question2[] screens = this.controller.goBack(this.activity);
        if (screens == null) {
            // The first page: back leaves the survey and keeps the result for a later resume.
            final SurveyActivity surveyActivity = this.activity;
            this.driver.stop();
            surveyActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ResetTask(host).perform();
                    surveyActivity.exitToMenu(false, false, false);
                }
            });
            return;
        }
        this.driver.createView(this.activity, this.controller, screens, 2, this.host, null);
    }

    public void goNext() throws SurveyException {
        final BaseSurveyView current = this.view;
        final SurveyActivity surveyActivity = this.activity;
        // Validation and saving run on the UI thread, as the screens read their views.
        this.driver.runOnUi(surveyActivity, new Action() {
            @Override
            public void perform() throws SurveyException {
                current.validate();
            }
        });
        if (this.driver.killed || !this.driver.active) {
            this.driver.stop();
            return;
        }

        runPageRules();

        AnswerRecord state = current.createSurveyModel();
        Question2[] screens = this.controller.getNextScreens(surveyActivity, state);
        if (screens == null) {
            // Past the last page: the answers are saved already, so the finish neither validates
            // nor saves the view again. The activity stays busy until the finish runs in the
            // same UI step, so no tap or wait sees it idle with the finish still pending.
            this.driver.stop();
            surveyActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ResetTask(host).perform();
                    surveyActivity.finishSurvey(true, false, false, true);
                }
            });
            return;
        }
        this.driver.createView(surveyActivity, this.controller, screens, 1, this.host, null);
    }

    /**
     * Rules of the page itself, not tied to an answer, are checked once the page is done. As for
     * answer rules, only a message box has an effect here; it is shown over the next page.
     */
    public void runPageRules() throws SurveyException {
        ArrayList rules = this.view.buildWidgets(this.activity);
        if (rules.size() == 0 || this.controller.result == null) {
            return;
        }
        Long iteration = this.controller.loopState == null ? null : this.controller.loopState.elapsed;
        for (Object item : rules) {
            final Validation rule = (Validation) item;
            if (rule.getAction() != RuleAction.MSGBOX) {
                continue;
            }
            if (FontFileUtil.queryConditionTree(this.activity, rule, this.controller.result.serverId, iteration)) {
                final SurveyActivity surveyActivity = this.activity;
                surveyActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showDialog(surveyActivity, rule.title, rule.message);
                    }
                });
            }
        }
    }
}
