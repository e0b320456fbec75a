/*
 * Exposes one survey answer model from the JSON API through the Answer interface, reading its
 * fields when each getter is called. The model field must be set before any getter runs, because
 * every getter dereferences it.
 */
package app.survey.data;

import app.view.Answer;

import com.teltaria.engine.net.service.model.json.ApiV2JsonSurvey;

public final class AnswerAdapter implements Answer {
    public ApiV2JsonSurvey.Json_ApiV2_AnswerModel model;

    @Override
    public long getId() {
        return model.id;
    }

    @Override
    public String getCustomAttribute() {
        return model.customAttribute;
    }

    @Override
    public String getText() {
        return model.text;
    }

    @Override
    public String getCustomIdentifier() {
        return model.customIdentifier;
    }

    @Override
    public String getImageUrl() {
        // An answer without an image yields a null URL instead of throwing.
        return model.image == null ? null : model.image.url;
    }

    @Override
    public Long getFlowToScreenId() {
        return model.flowToScreenId;
    }

    @Override
    public Float getScore() {
        return model.score;
    }

    @Override
    public long getOrder() {
        return model.order;
    }
}
