/*
 * Adapts the DSUS upload response model to CreateResult, reading success and Status from the held
 * response on each call.
 */
package dsus;

import app.view.CreateResult;

import com.teltaria.engine.net.service.model.json.DsusJsonResult;

public final class ResponseResult implements CreateResult {
    public DsusJsonResult.Json_Dsus_ResponseModel response;

    @Override
    public final boolean isSuccess() {
        return this.response.success;
    }

    @Override
    public final String getMessage() {
        return this.response.Status;
    }
}
