/*
 * Presents a question model as a SurveyRef. It maps name to customAttribute, description to text
 * and type to customIdentifier, not to fields with matching names.
 */
package app.survey.data;

import app.view.SurveyRef;

import com.teltaria.engine.net.service.model.json.ApiV2JsonSurvey;

public final class QuestionAdapter implements SurveyRef {
    public ApiV2JsonSurvey.Json_ApiV2_QuestionModel model;

    @Override
    public long getId() {
        return model.id;
    }

    @Override
    public String getName() {
        return model.customAttribute;
    }

    @Override
    public String getDescription() {
        return model.text;
    }

    @Override
    public String getType() {
        return model.customIdentifier;
    }
}
