/*
 * Carries the WebV5 authentication result returned by WebV5ApiService.openSession, with no
 * accessors of its own.
 */
package webv5;

import app.view.DeviceAuthResult;

import com.teltaria.engine.net.service.model.json.WebV5JsonDevice;

public final class DeviceAuthResultWrapper implements DeviceAuthResult {
    public WebV5JsonDevice.Json_WebV5_AuthenticateDeviceResult result;
}
