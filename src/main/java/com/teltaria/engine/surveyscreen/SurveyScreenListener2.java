/*
 * Declares no methods, so implementing it adds no behavior.
 */
package com.teltaria.engine.surveyscreen;

public interface SurveyScreenListener2 {
}
