package com.teltaria.engine.net.service.model.json;

import java.util.List;

/**
 * Gson models of the v2 device profile call: the request with the device's state, and the
 * profile with the surveys and baselines assigned to the device.
 */
public class ApiV2JsonDevice {

    public static class Json_ApiV2_GetDeviceProfileModel {
        public String deviceIdentifier;
        public String applicationVersionNumber;
        public String deviceType;
        public String deviceOS;
        public String deviceName;
        public String deviceLocale;
        public String deviceLanguage;
        public Json_ApiV2_DeviceStateModel deviceState;
    }

    public static class Json_ApiV2_DeviceStateModel {
        public List<Json_ApiV2_DeviceSurveyStateReference> surveys;
        public List<Json_ApiV2_DeviceBaselineReference> baselines;
    }

    public static class Json_ApiV2_DeviceSurveyStateReference {
        public long surveyId;
        public long surveyVersion;
        public boolean isOnDevice;
        public int resultCount;
    }

    public static class Json_ApiV2_DeviceProfileModel {
        public String companyIdentifier;
        public String deviceName;
        public boolean deviceIsRegistered;
        public List<Json_ApiV2_DeviceSurveyReference> surveys;
        public List<Json_ApiV2_DeviceBaselineReference> baselines;
    }

    public static class Json_ApiV2_DeviceSurveyReference {
        public long surveyId;
        public long surveyVersion;
    }

    public static class Json_ApiV2_DeviceBaselineReference {
        public long baselineId;
        public long surveyId;
        public long surveyVersion;
    }
}
