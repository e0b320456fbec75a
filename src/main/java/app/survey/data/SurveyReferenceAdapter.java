/*
 * Exposes the id and version of one survey listed in a device profile; SurveyApiClient.execute
 * sets the reference before the adapter is handed out.
 */
package app.survey.data;

import app.view.SurveyRecord;

import com.teltaria.engine.net.service.model.json.ApiV2JsonDevice;

public final class SurveyReferenceAdapter implements SurveyRecord {
    public ApiV2JsonDevice.Json_ApiV2_DeviceSurveyReference reference;

    @Override
    public long getSurveyVersion() {
        return reference.surveyVersion;
    }

    @Override
    public long getSurveyId() {
        return reference.surveyId;
    }
}
