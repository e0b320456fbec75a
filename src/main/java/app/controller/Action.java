/*
 * A step that SurveyDriver.runOnUi posts to the UI thread, which may fail with a SurveyException.
 */
package app.controller;

import app.survey.export.SurveyException;

public interface Action {
    void perform() throws SurveyException;
}
