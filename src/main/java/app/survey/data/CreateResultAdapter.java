/*
 * Reports the server's answer to a result upload, read from the response model that
 * SurveyApiClient.createAdapter sets after it rejects a null response.
 */
package app.survey.data;

import app.view.CreateResult;

import com.teltaria.engine.net.service.model.json.ApiV2JsonResult;

public final class CreateResultAdapter implements CreateResult {
    public ApiV2JsonResult.Json_ApiV2_CreateResultResponse model;

    @Override
    public boolean isSuccess() {
        return model.success;
    }

    @Override
    public String getMessage() {
        return model.responseMessage;
    }
}
