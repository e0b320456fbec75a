/*
 * Pairs a fetched baseline model with results, the BaselineResultHolder list that
 * SurveyApiClient.createRecord builds from its screen entries.
 */
package app.survey.data;

import app.view.BaselineModel;

import com.teltaria.engine.net.service.model.json.ApiV2JsonBaseline;

import java.util.ArrayList;

public final class BaselineResultAdapter implements BaselineModel {
    public ApiV2JsonBaseline.Json_ApiV2_ResultBaselineModel model;
    public ArrayList results;
}
