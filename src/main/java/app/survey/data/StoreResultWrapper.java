package app.survey.data;

import app.view.ScreenConfig;

import com.teltaria.engine.net.service.model.json.ApiV2JsonResult;

public final class StoreResultWrapper
    implements ScreenConfig {

    public ApiV2JsonResult.Json_ApiV2_StoreResultResponseModel storeResult;

    @Override
    public final boolean isSuccess() {
        return this.storeResult.success;
    }

    @Override
    public final String getMessage() {
        ApiV2JsonResult.Json_ApiV2_ResponseStatusModel status = 
            this.storeResult.responseStatus;
        // A missing status or message reads as an empty string. Use hasMessage to tell "no
        // message" apart from an empty one.
        return status == null || status.message == null ? "" : status.message;
    }

    @Override
    public final String getResultPdfUrl() {
        return this.storeResult.resultPdfUrl;
    }

    @Override
    public final boolean hasMessage() {
        ApiV2JsonResult.Json_ApiV2_ResponseStatusModel status = 
            this.storeResult.responseStatus;
        return status != null && status.message != null;
    }

}
