/*
 * Holds the remove-device result returned by WebV5ApiService.openResource, with no accessors of
 * its own.
 */
package webv5;

import app.view.RemoveDeviceResult;

import com.teltaria.engine.net.service.model.json.WebV5JsonDevice;

public final class RemoveDeviceResultWrapper implements RemoveDeviceResult {
    public WebV5JsonDevice.Json_WebV5_RemoveDeviceResult result;
}
