package app.survey.layout;

import com.teltaria.engine.surveyscreen.BaseSurveyScreen;

import app.survey.export.SurveyException;

import app.controller.Action;

/**
 * Runs one of the screen's actions, chosen by the type property.
 */
public final class ScreenActionTask implements Action {

    public final int type;
    public final BaseSurveyScreen screen;

    public ScreenActionTask(BaseSurveyScreen screen, int type) {
        this.type = type;
        this.screen = screen;
    }

    @Override
    public final void perform() {
        try {
            // Type 0 prepares the screen and refreshes its speak buttons only while speech is
            // active. Failures from prepare other than SurveyException are wrapped as code 10.
            // Type 1 validates. Any other value attaches the screen and takes its focus away.
            switch (type) {
                case 0:
                    try {
                        screen.onPrepare();
                    } catch (Exception e) {
                        if (e instanceof SurveyException) {
                            throw e;
                        }
                        throw new SurveyException(10, e);
                    }
                    if (((BaseSurveyView) screen.screenHost).isTtsActive()) {
                        screen.updateSpeakButtons();
                    }
                    break;
                case 1:
                    screen.validate();
                    break;
                default:
                    screen.attachScreen();
                    screen.focusGranted = false;
                    screen.clearFocus();
                    break;
            }
        } catch (Throwable t) {
            // Passes every throwable on unchanged, including checked ones that perform() cannot
            // declare.
            throw rethrow(t);
        }
    }

    // Throws checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
