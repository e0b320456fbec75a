/*
 * Presents a fetched device profile through DeviceProfile. The scalar getters read the response
 * model directly, while the two list getters return adapter lists that SurveyApiClient.execute
 * builds and assigns after the request.
 */
package app.survey.data;

import app.view.DeviceProfile;

import com.teltaria.engine.net.service.model.json.ApiV2JsonDevice;

import java.util.ArrayList;

public final class DeviceProfileAdapter implements DeviceProfile {
    public ApiV2JsonDevice.Json_ApiV2_DeviceProfileModel model;
    public ArrayList surveyReferences;
    public ArrayList baselineReferences;

    @Override
    public String getCompanyIdentifier() {
        return model.companyIdentifier;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public String getDeviceName() {
        return model.deviceName;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are visible here.
     */
    @Override
    public ArrayList getSurveys() {
        return surveyReferences;
    }

    @Override
    public ArrayList getBaselineReferences() {
        return baselineReferences;
    }

    @Override
    public boolean isRegistered() {
        return model.deviceIsRegistered;
    }
}
