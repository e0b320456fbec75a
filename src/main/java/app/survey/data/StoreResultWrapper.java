package app.survey.data;

import app.view.ScreenConfig;

import com.teltaria.engine.net.service.model.json.ApiV2JsonResult;

public final class StoreResultWrapper
    implements ScreenConfig {

    public ApiV2JsonResult.Json_ApiV2_StoreResultResponseModel storeResult;

    @Override
    public final boolean isEnabled() {
        return this.storeResult.success;
    }

    @Override
    public final String getScreenName() {
        ApiV2JsonResult.Json_ApiV2_ResponseStatusModel status = 
            this.storeResult.responseStatus;
        // A missing status or message reads as an empty string. Use isVisible to tell "no
        // message" apart from an empty one.
        return status == null || status.message == null ? "" : status.message;
    }

    @Override
    public final String getButtonLabel() {
        return this.storeResult.resultPdfUrl;
    }

    @Override
    public final boolean isVisible() {
        ApiV2JsonResult.Json_ApiV2_ResponseStatusModel status = 
            this.storeResult.responseStatus;
        return status != null && status.message != null;
    }

}
