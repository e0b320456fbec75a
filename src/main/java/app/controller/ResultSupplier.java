/*
 * Produces a value for SurveyDriver.callOnUi and may fail with SurveyException.
 */
package app.controller;

import app.survey.export.SurveyException;

public interface ResultSupplier {
    Object get() throws SurveyException;
}
