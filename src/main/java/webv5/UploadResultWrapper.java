/*
 * Reports a WebV5 upload outcome as a CreateResult, reading Success and Message from the held
 * result each time they are asked for.
 */
package webv5;

import app.view.CreateResult;

import com.teltaria.engine.net.service.model.json.WebV5JsonResult;

public final class UploadResultWrapper implements CreateResult {
    public WebV5JsonResult.Json_WebV5_UploadResultsResult result;

    @Override
    public final String getMessage() {
        return this.result.Message;
    }

    @Override
    public final boolean isSuccess() {
        return this.result.Success;
    }
}
