/*
 * Writes SurveyDataWriter values into a WebV5 result model. Each setter assigns one model field
 * whose name differs from the setter's: for example setToken fills ResultAnswer, setCreatedAt
 * fills ScreenId and setBaselineId fills QuestionId.
 */
package webv5;

import app.view.SurveyDataWriter;

import com.teltaria.engine.net.service.model.json.WebV5JsonResult;

public final class ResultWrapper implements SurveyDataWriter {
    public WebV5JsonResult.Json_WebV5_Result result;

    @Override
    public final void setDescription(String description) {
        this.result.ResponseDate = description;
    }

    @Override
    public final void setToken(String token) {
        this.result.ResultAnswer = token;
    }

    @Override
    public final void setVersion(Long version) {
        this.result.AnswerId = version;
    }

    @Override
    public final void setSurveyId(Integer surveyId) {
    }

    @Override
    public final void setCreatedAt(long createdAt) {
        this.result.ScreenId = createdAt;
    }

    @Override
    public final void setBaselineId(Long baselineId) {
        this.result.QuestionId = baselineId;
    }

    @Override
    public final void setTitle(String title) {
        this.result.ContentType = title;
    }
}
