/*
 * Uploads a serialized result to the /api/result path under baseUrl and wraps the server's reply.
 * Every other BaselineStore operation either returns null or fails with a SurveyException of code
 * 2 that wraps UnsupportedOperationException. The session and baseUrl fields must be set before
 * createAdapter, which passes both straight to SurveyHelper.postFileWithRetry. release, setEnabled
 * and getCallback all work on the same session, and after release it is null.
 */
package dsus;

import app.font.BaselineStore;
import app.http.CancelSignal;
import app.http.HttpClient;
import app.survey.data.ResultSerializer;
import app.survey.export.SurveyException;
import app.support.DefaultCallbacks;
import app.view.BaselineModel;
import app.view.CreateResult;
import app.view.DeviceAuthRequest;
import app.view.DeviceAuthResult;
import app.view.DeviceProfile;
import app.view.ProfileRequest;
import app.view.RemoveDeviceResult;
import app.view.ScreenConfig;
import app.view.SurveyConfig;
import app.view.SurveyDataEditor;
import app.view.SurveyHelper;
import app.view.UpdateDeviceNameResult;

import com.teltaria.engine.net.service.model.json.DsusJsonResult;

public final class DsusApiService extends BaselineStore {
    /**
     * The HTTP client shared by the upload, setEnabled and release; getCallback returns this same
     * instance.
     */
    public HttpClient session;
    public String baseUrl;

    @Override
    public final RemoveDeviceResult openResource(String deviceIdentifier, CancelSignal cancelSignal) throws SurveyException {
        throw new SurveyException(2, (Throwable) new UnsupportedOperationException());
    }

    @Override
    public final ProfileRequest getSettings() {
        return null;
    }

    @Override
    public final void release() {
        // getClass on a null session throws NullPointerException, so release needs an open session
        // and a second call fails here.
        this.session.getClass();
        this.session = null;
    }

    @Override
    public final DeviceAuthRequest getConfig() {
        return null;
    }

    @Override
    public final SurveyDataEditor getStore() {
        return null;
    }

    @Override
    public final BaselineModel createRecord(long surveyId, long baselineId, String userId, CancelSignal cancelSignal) throws SurveyException {
        throw new SurveyException(2, (Throwable) new UnsupportedOperationException());
    }

    @Override
    public final DeviceAuthResult openSession(DeviceAuthRequest authRequest, CancelSignal cancelSignal) throws SurveyException {
        throw new SurveyException(2, (Throwable) new UnsupportedOperationException());
    }

    @Override
    public final SurveyConfig createEntry(long surveyId, String deviceIdentifier, String deviceType, CancelSignal cancelSignal) throws SurveyException {
        throw new SurveyException(2, (Throwable) new UnsupportedOperationException());
    }

    @Override
    public final CreateResult createAdapter(ResultSerializer serializer, CancelSignal cancelSignal) throws SurveyException {
        // Posts the serializer's content to the /api/result path under baseUrl and parses the
        // reply into the DSUS response model, passing cancelSignal on to SurveyHelper.
        DsusJsonResult.Json_Dsus_ResponseModel json_Dsus_ResponseModel = (DsusJsonResult.Json_Dsus_ResponseModel) SurveyHelper.postFileWithRetry(this.session, this.baseUrl, "/api/result", serializer, DsusJsonResult.Json_Dsus_ResponseModel.class, cancelSignal);
        // A null parse means there is no usable reply, and it is reported with the same code 2 the
        // unsupported operations use.
        if (json_Dsus_ResponseModel == null) {
            throw new SurveyException(2, (Throwable) new Exception("Server returned an invalid response"));
        }
        // The whole response model is held rather than copied out, so ResponseResult reads success
        // and Status from it when asked.
        ResponseResult responseResult = new ResponseResult();
        responseResult.response = json_Dsus_ResponseModel;
        return responseResult;
    }

    @Override
    public final ResultSerializer getSchema() {
        // Schema 1 sets this service's result format apart from WebV5ApiService, which returns 2.
        return new ResultSerializer(1);
    }

    @Override
    public final HttpClient getCallback() {
        return this.session;
    }

    @Override
    public final ScreenConfig createWriter(SurveyDataEditor editor, CancelSignal cancelSignal) {
        // The throw is caught and passed through rethrow, so the checked SurveyException leaves a
        // method that declares no throws clause.
        try {
            throw new SurveyException(2, (Throwable) new UnsupportedOperationException());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Writes the session's trustAllCerts flag directly, so session must be non-null.
        this.session.trustAllCerts = enabled;
    }

    @Override
    public final DeviceProfile execute(ProfileRequest profileRequest, CancelSignal options) throws SurveyException {
        throw new SurveyException(2, (Throwable) new UnsupportedOperationException());
    }

    @Override
    public final UpdateDeviceNameResult createRequest(String deviceIdentifier, String deviceVersion, DefaultCallbacks callbacks) throws SurveyException {
        throw new SurveyException(2, (Throwable) new UnsupportedOperationException());
    }

    // Throws a checked exception from a method that does not declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
