/*
 * Holds the WebV5 authenticate-device payload that WebV5ApiService.getConfig allocates and
 * openSession posts.
 */
package webv5;

import app.view.DeviceAuthRequest;

import com.teltaria.engine.net.service.model.json.WebV5JsonDevice;

public final class AuthenticateDeviceRequest implements DeviceAuthRequest {
    public WebV5JsonDevice.Json_WebV5_AuthenticateDevice payload;
}
