/*
 * Wraps one condition model; ConditionSetAdapter creates one for each condition in a set.
 */
package app.survey.data;

import app.view.Condition;

import com.teltaria.engine.net.service.model.json.ApiV2JsonSurvey;

public final class ConditionAdapter implements Condition {
    public ApiV2JsonSurvey.Json_ApiV2_ConditionModel model;
}
