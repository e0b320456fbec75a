/*
 * Mirrors a condition-set model as a tree of adapters. The constructor wraps each condition in a
 * ConditionAdapter and recursively wraps each nested set, so one call on the root builds the whole
 * tree, with one level of recursion per level of nesting.
 */
package app.survey.data;

import app.view.ConditionSet;

import com.teltaria.engine.net.service.model.json.ApiV2JsonSurvey;

import java.util.ArrayList;
import java.util.List;

public final class ConditionSetAdapter implements ConditionSet {
    public final ArrayList conditions;
    public final ArrayList conditionSets;
    public final ApiV2JsonSurvey.Json_ApiV2_ConditionSetModel conditionSet;

    /**
     * The model must be non-null. A null conditions or conditionSets list becomes an empty list,
     * so neither final field is ever null.
     */
    public ConditionSetAdapter(ApiV2JsonSurvey.Json_ApiV2_ConditionSetModel model) {
        this.conditionSet = model;

        List<ApiV2JsonSurvey.Json_ApiV2_ConditionModel> conditions = conditionSet.conditions;

        ArrayList conditionsList = new ArrayList();

        if (conditions != null) {
            for (ApiV2JsonSurvey.Json_ApiV2_ConditionModel conditionModel : conditions) {
                ConditionAdapter adapter = new ConditionAdapter();
                adapter.model = conditionModel;
                conditionsList.add(adapter);
            }
        }
        this.conditions = conditionsList;

        List<ApiV2JsonSurvey.Json_ApiV2_ConditionSetModel> sets = conditionSet.conditionSets;
        ArrayList tmpList = new ArrayList();

        if (sets != null) {
            for (ApiV2JsonSurvey.Json_ApiV2_ConditionSetModel setModel : sets) {
                tmpList.add(new ConditionSetAdapter(setModel));
            }
        }
        this.conditionSets = tmpList;
    }
}
