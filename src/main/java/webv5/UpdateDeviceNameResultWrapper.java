/*
 * Holds the update-device-name result returned by WebV5ApiService.createRequest, exposing nothing
 * beyond the field.
 */
package webv5;

import app.view.UpdateDeviceNameResult;

import com.teltaria.engine.net.service.model.json.WebV5JsonDevice;

public final class UpdateDeviceNameResultWrapper implements UpdateDeviceNameResult {
    public WebV5JsonDevice.Json_WebV5_UpdateDeviceNameResult result;
}
