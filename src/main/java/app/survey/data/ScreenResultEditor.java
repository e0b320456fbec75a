/*
 * Fills one screen result model through SurveyDataWriter setters whose names differ from the
 * fields they set, for example setTitle fills contentType and setCreatedAt fills screenId.
 */
package app.survey.data;

import app.view.SurveyDataWriter;

import com.teltaria.engine.net.service.model.json.ApiV2JsonResult;

public final class ScreenResultEditor
    implements SurveyDataWriter {

    /**
     * Assigned by SurveyResultEditor.getSurveyDataWriter to a model already added to the survey
     * result's list, so each setter changes that stored entry.
     */
    public ApiV2JsonResult.Json_ApiV2_ScreenResultModel screenResult;

    @Override
    public final void setTitle(String contentType) {
        this.screenResult.contentType = contentType;
    }

    @Override
    public final void setSurveyId(Integer loopIteration) {
        this.screenResult.loopIteration = loopIteration;
    }

    @Override
    public final void setDescription(String answerDate) {
        this.screenResult.answerDate = answerDate;
    }

    @Override
    public final void setBaselineId(Long questionId) {
        this.screenResult.questionId = questionId;
    }

    @Override
    public final void setCreatedAt(long screenId) {
        this.screenResult.screenId = screenId;
    }

    @Override
    public final void setToken(String answerText) {
        this.screenResult.answerText = answerText;
    }

    @Override
    public final void setVersion(Long answerId) {
        this.screenResult.answerId = answerId;
    }

}
