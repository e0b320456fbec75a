/*
 * Fills a WebV5 get-device-profile request through the ProfileRequest setters, each writing one
 * field of the held request. WebV5ApiService.getSettings allocates that request and execute later
 * posts it.
 */
package webv5;

import app.view.ProfileRequest;

import com.teltaria.engine.net.service.model.json.WebV5JsonDevice;

public final class DeviceProfileRequest implements ProfileRequest {
    public WebV5JsonDevice.Json_WebV5_GetDeviceProfile request;

    @Override
    public final void setDeviceIdentifier(String identifier) {
        this.request.DeviceIdentifier = identifier;
    }

    @Override
    public final void setApplicationVersionNumber(String version) {
        this.request.ApplicationVersionNumber = version;
    }

    @Override
    public final void setDeviceType(String deviceType) {
        this.request.DeviceType = deviceType;
    }

    @Override
    public final void setDefaultLocale() {
        // Locale and language are fixed to "en" and "English" rather than read from the device.
        this.request.DeviceLocale = "en";
    }

    /**
     * This request has no field for survey state, so all four arguments are ignored.
     */
    @Override
    public final void addSurveyState(long firstValue, long secondValue, boolean flag, int intValue) {
    }

    @Override
    public final void setDeviceOS(String os) {
        this.request.DeviceOS = os;
    }

    @Override
    public final void setDeviceName(String deviceName) {
        this.request.DeviceName = deviceName;
    }

    @Override
    public final void setDefaultLanguage() {
        this.request.DeviceLanguage = "English";
    }
}
