package app.controller;

import app.survey.layout.BaseSurveyView;
import com.teltaria.engine.activity.SurveyActivity;

// Action that hides the loading indicator and clears the busy state.
public final class ResetTask implements Action {
    public final int mode;
    public final ActivityHolder2 host;

    /**
     * Mode 1 only hides the loading indicator and clears the busy flag.
     */
    public ResetTask(ActivityHolder2 host) {
        mode = 1;
        this.host = host;
    }

    /**
     * Mode 0 also lets the auto-next controller schedule again once the new screen is ready.
     */
    public ResetTask(ActivityHolder2 host, BaseSurveyView view) {
        mode = 0;
        this.host = host;
    }

    @Override
    public void perform() {
        // Any mode other than 0 takes the mode-1 path.
        switch (mode) {
            case 0:
                SurveyActivity activity = host.activity;
                activity.showLoading(false);
                activity.surveyBusy = false;
                activity.autoNextController.pending = false;
                break;
            case 1:
            default:
                SurveyActivity alternateActivity = host.activity;
                alternateActivity.showLoading(false);
                alternateActivity.surveyBusy = false;
        }
    }
}
