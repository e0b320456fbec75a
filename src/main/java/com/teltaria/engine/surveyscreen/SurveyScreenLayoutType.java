/*
 * Lists the three layout styles that getScreenLayoutType can report.
 */
package com.teltaria.engine.surveyscreen;

public enum SurveyScreenLayoutType {
    SurveyScreenLayoutTypeNone,
    SurveyScreenLayoutTypeLinkedBorder,
    SurveyScreenLayoutTypeLandscape;

    SurveyScreenLayoutType() {

    }
}
