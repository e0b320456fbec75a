/*
 * Fills the device-profile request body that SurveyApiClient.execute sends, and each setter writes
 * straight into the model. The model comes from SurveyApiClient.getSettings, which also creates
 * the device-state lists that addSurveyState appends to, so requests must be obtained there first.
 */
package app.survey.data;

import app.view.ProfileRequest;

import com.teltaria.engine.net.service.model.json.ApiV2JsonDevice;

public final class DeviceProfileRequest implements ProfileRequest {
    public ApiV2JsonDevice.Json_ApiV2_GetDeviceProfileModel model;

    @Override
    public void setDeviceIdentifier(String id) {
        model.deviceIdentifier = id;
    }

    @Override
    public void setApplicationVersionNumber(String v) {
        model.applicationVersionNumber = v;
    }

    /**
     * Locale and language are fixed values and are not read from the device.
     */
    @Override
    public void setDefaultLocale() {
        model.deviceLocale = "en";
    }

    @Override
    public void addSurveyState(long surveyId, long surveyVersion, boolean onDevice, int resultCount) {

        // Each call appends one entry. Calling twice for the same survey adds two entries, because
        // nothing checks for duplicates.
        ApiV2JsonDevice.Json_ApiV2_DeviceSurveyStateReference o = new ApiV2JsonDevice.Json_ApiV2_DeviceSurveyStateReference();
        o.surveyId = surveyId;
        o.surveyVersion = surveyVersion;
        o.isOnDevice = onDevice;
        o.resultCount = resultCount;
        model.deviceState.surveys.add(o);
    }

    @Override
    public void setDeviceOS(String v) {
        model.deviceOS = v;
    }

    @Override
    public void setDeviceName(String v) {
        model.deviceName = v;
    }

    @Override
    public void setDefaultLanguage() {
        model.deviceLanguage = "English";
    }

    @Override
    public void setDeviceType(String v) {
        model.deviceType = v;
    }
}
