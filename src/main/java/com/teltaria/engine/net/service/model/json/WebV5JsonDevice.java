package com.teltaria.engine.net.service.model.json;

import java.util.List;

/**
 * Gson models of the web v5 device calls. Each response wraps its result in a "d" member.
 */
public class WebV5JsonDevice {

    public static class Json_WebV5_AuthenticateDevice {
        public String DeviceIdentifier;
        public String DeviceType;
        public String ApplicationVersionNumber;
        public String DeviceOS;
        public String DeviceLocale;
        public String DeviceLanguage;
        public String DeviceAuthenticationPIN;
        public String DeviceName;
    }

    public static class Json_WebV5_AuthenticateDeviceResult {
        public boolean Success;
        public String Message;
        public String CompanyIdentifier;
    }

    public static class Json_WebV5_AuthenticateDeviceResponse {
        public Json_WebV5_AuthenticateDeviceResult d;
    }

    public static class Json_WebV5_GetDeviceProfile {
        public String DeviceIdentifier;
        public String ApplicationVersionNumber;
        public String DeviceType;
        public String DeviceLocale;
        public String DeviceOS;
        public String DeviceName;
        public String DeviceLanguage;
    }

    public static class Json_WebV5_GetDeviceProfileResult {
        public String CompanyIdentifier;
        public boolean DeviceIsRegistered;
        public String DeviceName;
        public String ErrorMessage;
        public boolean IsDemoSurvey;
        public List<Json_WebV5_SurveyRef> Surveys;
    }

    public static class Json_WebV5_GetDeviceProfileResponse {
        public Json_WebV5_GetDeviceProfileResult d;
    }

    public static class Json_WebV5_SurveyRef {
        public long Id;
        public long Version;
    }

    public static class Json_WebV5_RemoveDevice {
        public String DeviceIdentifier;
    }

    public static class Json_WebV5_RemoveDeviceResult {
        public boolean Success;
        public String Message;
    }

    public static class Json_WebV5_RemoveDeviceResponse {
        public Json_WebV5_RemoveDeviceResult d;
    }

    public static class Json_WebV5_UpdateDeviceName {
        public String DeviceIdentifier;
        public String DeviceName;
    }

    public static class Json_WebV5_UpdateDeviceNameResult {
        public boolean Success;
        public String Message;
    }

    public static class Json_WebV5_UpdateDeviceNameResponse {
        public Json_WebV5_UpdateDeviceNameResult d;
    }
}
