/*
 * Presents the WebV5 upload result returned by WebV5ApiService.createWriter as a ScreenConfig, so
 * that Success drives isEnabled.
 */
package webv5;

import app.view.ScreenConfig;

import com.teltaria.engine.net.service.model.json.WebV5JsonResult;

public final class UploadResultsWrapper implements ScreenConfig {
    public WebV5JsonResult.Json_WebV5_UploadResultsResult result;

    @Override
    public final String getButtonLabel() {
        return null;
    }

    @Override
    public final boolean isEnabled() {
        return this.result.Success;
    }

    @Override
    public final boolean isVisible() {
        // The config is visible exactly when a message is present. getScreenName then shows that
        // message and turns a null one into an empty string.
        return this.result.Message != null;
    }

    @Override
    public final String getScreenName() {
        String str = this.result.Message;
        return str != null ? str : "";
    }
}
