/*
 * Wraps a WebV5 survey reference so a device profile can list it, taking the survey id and version
 * from the reference's Id and Version.
 */
package webv5;

import app.view.SurveyRecord;

import com.teltaria.engine.net.service.model.json.WebV5JsonDevice;

public final class SurveyRefWrapper implements SurveyRecord {
    public WebV5JsonDevice.Json_WebV5_SurveyRef ref;

    @Override
    public final long getSurveyId() {
        return this.ref.Id;
    }

    @Override
    public final long getSurveyVersion() {
        return this.ref.Version;
    }
}
