/*
 * Holds one device baseline reference from a profile response; SurveyApiClient.execute sets the
 * field while it builds the profile.
 */
package app.survey.data;

import app.view.BaselineReference;

import com.teltaria.engine.net.service.model.json.ApiV2JsonDevice;

public final class BaselineReferenceAdapter implements BaselineReference {
    public ApiV2JsonDevice.Json_ApiV2_DeviceBaselineReference reference;
}
