package app.controller;

import app.survey.export.SurveyException;

// Executes actions against some runtime context.
public interface ActionRunner {
    /**
     * Runs one Action; its SurveyException may reach the caller.
     */
    void execute(Action action) throws SurveyException;
}
