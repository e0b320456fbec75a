/*
 * Action run on the UI thread that hides the loading indicator, clears surveyBusy and reports the
 * stored error. SurveyDriver.fail uses mode 0, which picks by controller state. failOnActivity
 * uses mode 1, which always shows an error dialog.
 */
package app.controller;

import app.diagnostics.DiagnosticsLogger;
import app.survey.export.SurveyException;
import app.survey.export.SurveyFlowController;
import app.survey.export.SurveyResultExporter;
import com.teltaria.engine.activity.SurveyActivity;

// Action that displays an error in the UI thread.
public final class ErrorDisplayTask implements Action {
    public final int mode;
    public final SurveyException error;
    public final ActivityHolder2 host;

    public ErrorDisplayTask(ActivityHolder2 host, SurveyException error, int mode) {
        this.mode = mode;
        this.host = host;
        this.error = error;
    }

    @Override
    public void perform() {
        switch (mode) {
            case 0:
                SurveyActivity activity = host.activity;
                activity.showLoading(false);
                activity.surveyBusy = false;

                SurveyFlowController controller = activity.surveyController;
                // Without a controller the error is only logged. On the first screen it goes to
                // activity.showError, and on any later screen to an error dialog.
                if (controller == null) {
                    DiagnosticsLogger.logAppException(SurveyActivity.class, error);
                } else if (controller.atFirstScreen) {
                    activity.showError(error);
                } else {
                    SurveyResultExporter.showErrorDialog(activity, error, new SurveyButtonListener(activity, 0));
                }
                break;
            default:
                SurveyActivity alternateActivity = host.activity;
                alternateActivity.showLoading(false);
                alternateActivity.surveyBusy = false;

                // The dialog's button listener is a SurveyButtonListener for the same activity
                // with mode 0, as in the mode 0 branch.
                SurveyResultExporter.showErrorDialog(alternateActivity, error, new SurveyButtonListener(alternateActivity, 0));
        }
    }
}
