/*
 * Pairs a rule model with its condition tree, which stays null when the rule has none.
 */
package app.survey.data;

import app.view.Rule;

import com.teltaria.engine.net.service.model.json.ApiV2JsonSurvey;

public final class RuleAdapter implements Rule {
    public ApiV2JsonSurvey.Json_ApiV2_RuleModel model;
    public ConditionSetAdapter conditionSet;
}
