/*
 * Implements the BaselineStore operations against WebV5 endpoints. Each network method builds a
 * request model, posts it under baseUrl with a named operation through SurveyHelper, unwraps the d
 * field of the typed response and wraps it in a small adapter from this package. getSettings,
 * getConfig and getStore hand out request objects for the caller to fill, which execute,
 * openSession and createWriter then post. Those three reject any other implementation with code 2.
 * session and baseUrl must be set first. A null d payload is reported as SurveyException code 2
 * with an invalid-response message.
 */
package webv5;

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

import com.teltaria.engine.net.service.model.json.WebV5JsonDevice;
import com.teltaria.engine.net.service.model.json.WebV5JsonResult;
import com.teltaria.engine.net.service.model.json.WebV5JsonSurvey;

import java.util.ArrayList;
import java.util.List;

public final class WebV5ApiService extends BaselineStore {
    /**
     * The HTTP client used by every network call here; release clears it and getCallback returns
     * it.
     */
    public HttpClient session;
    public String baseUrl;

    @Override
    public final RemoveDeviceResult openResource(String deviceIdentifier, CancelSignal cancelSignal) throws SurveyException {
        WebV5JsonDevice.Json_WebV5_RemoveDevice json_WebV5_RemoveDevice = new WebV5JsonDevice.Json_WebV5_RemoveDevice();
        json_WebV5_RemoveDevice.DeviceIdentifier = deviceIdentifier;
        // Sends only the device identifier. The response is dereferenced for d right away, so the
        // null check below covers only the payload.
        WebV5JsonDevice.Json_WebV5_RemoveDeviceResult json_WebV5_RemoveDeviceResult = ((WebV5JsonDevice.Json_WebV5_RemoveDeviceResponse) SurveyHelper.postObjectWithRetry(this.session, this.baseUrl, "RemoveDevice", json_WebV5_RemoveDevice, WebV5JsonDevice.Json_WebV5_RemoveDeviceResponse.class, cancelSignal)).d;
        if (json_WebV5_RemoveDeviceResult == null) {
            throw new SurveyException(2, (Throwable) new Exception("Server returned an invalid response"));
        }
        RemoveDeviceResultWrapper removeDeviceResultWrapper = new RemoveDeviceResultWrapper();
        removeDeviceResultWrapper.result = json_WebV5_RemoveDeviceResult;
        return removeDeviceResultWrapper;
    }

    @Override
    public final ProfileRequest getSettings() {
        DeviceProfileRequest deviceProfileRequest = new DeviceProfileRequest();
        // The request model is allocated here so the DeviceProfileRequest setters can write into
        // it before execute posts it.
        deviceProfileRequest.request = new WebV5JsonDevice.Json_WebV5_GetDeviceProfile();
        return deviceProfileRequest;
    }

    @Override
    public final void release() {
        // getClass on a null session throws NullPointerException, so release needs an open
        // session, and afterwards session is null.
        this.session.getClass();
        this.session = null;
    }

    @Override
    public final DeviceAuthRequest getConfig() {
        AuthenticateDeviceRequest authenticateDeviceRequest = new AuthenticateDeviceRequest();
        // openSession posts exactly this payload, so the caller must fill it between getConfig and
        // openSession.
        authenticateDeviceRequest.payload = new WebV5JsonDevice.Json_WebV5_AuthenticateDevice();
        return authenticateDeviceRequest;
    }

    @Override
    public final SurveyDataEditor getStore() {
        SurveyResultEditor surveyResultEditor = new SurveyResultEditor();
        // ScreenResults starts as an empty list rather than null, and createWriter later posts
        // this same result model.
        surveyResultEditor.result = new WebV5JsonResult.Json_WebV5_SurveyResult();
        surveyResultEditor.result.ScreenResults = new ArrayList();
        return surveyResultEditor;
    }

    @Override
    public final UpdateDeviceNameResult createRequest(String deviceIdentifier, String deviceVersion, DefaultCallbacks callbacks) throws SurveyException {
        WebV5JsonDevice.Json_WebV5_UpdateDeviceName json_WebV5_UpdateDeviceName = new WebV5JsonDevice.Json_WebV5_UpdateDeviceName();
        json_WebV5_UpdateDeviceName.DeviceIdentifier = deviceIdentifier;
        // The deviceVersion argument is sent as the new DeviceName.
        json_WebV5_UpdateDeviceName.DeviceName = deviceVersion;
        // As with the other object posts, only the unwrapped d payload is checked for null.
        WebV5JsonDevice.Json_WebV5_UpdateDeviceNameResult json_WebV5_UpdateDeviceNameResult = ((WebV5JsonDevice.Json_WebV5_UpdateDeviceNameResponse) SurveyHelper.postObjectWithRetry(this.session, this.baseUrl, "UpdateDeviceName", json_WebV5_UpdateDeviceName, WebV5JsonDevice.Json_WebV5_UpdateDeviceNameResponse.class, callbacks)).d;
        if (json_WebV5_UpdateDeviceNameResult == null) {
            throw new SurveyException(2, (Throwable) new Exception("Server returned an invalid response"));
        }
        UpdateDeviceNameResultWrapper updateDeviceNameResultWrapper = new UpdateDeviceNameResultWrapper();
        updateDeviceNameResultWrapper.result = json_WebV5_UpdateDeviceNameResult;
        return updateDeviceNameResultWrapper;
    }

    @Override
    public final BaselineModel createRecord(long surveyId, long baselineId, String userId, CancelSignal cancelSignal) {
        // This service does not fetch baselines, so callers get null instead of an exception.
        return null;
    }

    @Override
    public final SurveyConfig createEntry(long surveyId, String deviceIdentifier, String deviceType, CancelSignal cancelSignal) throws SurveyException {
        // A missing session is checked before any request and reported as code 1 wrapping
        // NullPointerException, not code 2.
        if (this.session == null) {
            throw new SurveyException(1, (Throwable) new NullPointerException());
        }
        WebV5JsonSurvey.Json_WebV5_GetSurvey json_WebV5_GetSurvey = new WebV5JsonSurvey.Json_WebV5_GetSurvey();
        json_WebV5_GetSurvey.DeviceIdentifier = deviceIdentifier;
        json_WebV5_GetSurvey.DeviceType = deviceType;
        json_WebV5_GetSurvey.SurveyId = surveyId;
        // This is the first of three requests in a fixed order. The IsDemoSurvey flag from this
        // reply is copied into the flow and theme requests, so this call must come first.
        WebV5JsonSurvey.Json_WebV5_GetSurveyResponse json_WebV5_GetSurveyResponse = (WebV5JsonSurvey.Json_WebV5_GetSurveyResponse) SurveyHelper.postObjectWithRetry(this.session, this.baseUrl, "GetSurvey", json_WebV5_GetSurvey, WebV5JsonSurvey.Json_WebV5_GetSurveyResponse.class, cancelSignal);
        if (json_WebV5_GetSurveyResponse.d == null) {
            throw new SurveyException(2, (Throwable) new Exception("Server returned an invalid response"));
        }
        WebV5JsonSurvey.Json_WebV5_GetSurveyFlow json_WebV5_GetSurveyFlow = new WebV5JsonSurvey.Json_WebV5_GetSurveyFlow();
        json_WebV5_GetSurveyFlow.DeviceIdentifier = deviceIdentifier;
        json_WebV5_GetSurveyFlow.IsDemoSurvey = json_WebV5_GetSurveyResponse.d.IsDemoSurvey;
        json_WebV5_GetSurveyFlow.SurveyId = surveyId;
        // Asks for the flow of the same survey, passing along the demo flag from the survey reply.
        WebV5JsonSurvey.Json_WebV5_GetSurveyFlowResponse json_WebV5_GetSurveyFlowResponse = (WebV5JsonSurvey.Json_WebV5_GetSurveyFlowResponse) SurveyHelper.postObjectWithRetry(this.session, this.baseUrl, "GetSurveyFlow", json_WebV5_GetSurveyFlow, WebV5JsonSurvey.Json_WebV5_GetSurveyFlowResponse.class, cancelSignal);
        if (json_WebV5_GetSurveyFlowResponse.d == null) {
            throw new SurveyException(2, (Throwable) new Exception("Server returned an invalid response"));
        }
        WebV5JsonSurvey.Json_WebV5_GetSurveyTheme json_WebV5_GetSurveyTheme = new WebV5JsonSurvey.Json_WebV5_GetSurveyTheme();
        json_WebV5_GetSurveyTheme.DeviceIdentifier = deviceIdentifier;
        json_WebV5_GetSurveyTheme.IsDemoSurvey = json_WebV5_GetSurveyResponse.d.IsDemoSurvey;
        json_WebV5_GetSurveyTheme.SurveyId = surveyId;
        // The theme request is posted and its d payload unwrapped in the same statement.
        WebV5JsonSurvey.Json_WebV5_GetSurveyThemeResult json_WebV5_GetSurveyThemeResult = ((WebV5JsonSurvey.Json_WebV5_GetSurveyThemeResponse) SurveyHelper.postObjectWithRetry(this.session, this.baseUrl, "GetSurveyTheme", json_WebV5_GetSurveyTheme, WebV5JsonSurvey.Json_WebV5_GetSurveyThemeResponse.class, cancelSignal)).d;
        if (json_WebV5_GetSurveyThemeResult != null) {
            // All three payloads are needed to build the SurveyConfigWrapper. A null theme result
            // falls through to the invalid-response error below.
            return new SurveyConfigWrapper(json_WebV5_GetSurveyResponse.d, json_WebV5_GetSurveyFlowResponse.d, json_WebV5_GetSurveyThemeResult);
        }
        throw new SurveyException(2, (Throwable) new Exception("Server returned an invalid response"));
    }

    @Override
    public final ResultSerializer getSchema() {
        // Schema 2 selects this service's result format, where DsusApiService uses 1.
        return new ResultSerializer(2);
    }

    @Override
    public final HttpClient getCallback() {
        return this.session;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Writes the session's trustAllCerts flag directly, so session must be non-null.
        this.session.trustAllCerts = enabled;
    }

    @Override
    public final CreateResult createAdapter(ResultSerializer serializer, CancelSignal cancelSignal) throws SurveyException {
        // Posts the serializer's content to the UploadResults operation. Unlike the object posts,
        // both the response and its d payload are checked for null.
        WebV5JsonResult.Json_WebV5_UploadResultsResponse json_WebV5_UploadResultsResponse = (WebV5JsonResult.Json_WebV5_UploadResultsResponse) SurveyHelper.postFileWithRetry(this.session, this.baseUrl, "UploadResults", serializer, WebV5JsonResult.Json_WebV5_UploadResultsResponse.class, cancelSignal);
        if (json_WebV5_UploadResultsResponse == null || json_WebV5_UploadResultsResponse.d == null) {
            throw new SurveyException(2, (Throwable) new Exception("Server returned an invalid response"));
        }
        UploadResultWrapper uploadResultWrapper = new UploadResultWrapper();
        uploadResultWrapper.result = json_WebV5_UploadResultsResponse.d;
        return uploadResultWrapper;
    }

    @Override
    public final ScreenConfig createWriter(SurveyDataEditor editor, CancelSignal cancelSignal) {
        // Every failure, including the checked SurveyExceptions thrown inside, reaches the outer
        // catch and goes through rethrow. It leaves this method, which declares no throws clause,
        // as the original exception.
        try {
            WebV5JsonResult.Json_WebV5_UploadResults json_WebV5_UploadResults;
            // Only editors created by getStore are accepted. A null or foreign editor fails with
            // code 2 before any network call.
            if (!(editor instanceof SurveyResultEditor)) {
                throw new SurveyException("Invalid request type", 2);
            }
            try {
                SurveyResultEditor surveyResultEditor = (SurveyResultEditor) editor;
                surveyResultEditor.getClass();
                json_WebV5_UploadResults = new WebV5JsonResult.Json_WebV5_UploadResults();
                // The editor's result model is sent by reference inside a new UploadResults
                // wrapper.
                json_WebV5_UploadResults.SurveyResult = surveyResultEditor.result;
            } catch (Exception e) {
                throw new SurveyException(2, (Throwable) e);
            }
            // Uses the same UploadResults operation as createAdapter, but posts the request object
            // instead of a file.
            WebV5JsonResult.Json_WebV5_UploadResultsResult json_WebV5_UploadResultsResult = ((WebV5JsonResult.Json_WebV5_UploadResultsResponse) SurveyHelper.postObjectWithRetry(this.session, this.baseUrl, "UploadResults", json_WebV5_UploadResults, WebV5JsonResult.Json_WebV5_UploadResultsResponse.class, cancelSignal)).d;
            if (json_WebV5_UploadResultsResult != null) {
                UploadResultsWrapper uploadResultsWrapper = new UploadResultsWrapper();
                uploadResultsWrapper.result = json_WebV5_UploadResultsResult;
                return uploadResultsWrapper;
            }
            throw new SurveyException(2, (Throwable) new Exception("Server returned an invalid response"));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final DeviceAuthResult openSession(DeviceAuthRequest authRequest, CancelSignal cancelSignal) throws SurveyException {
        WebV5JsonDevice.Json_WebV5_AuthenticateDevice json_WebV5_AuthenticateDevice;
        // The instanceof test is false for null, so a null or foreign request fails here with code
        // 2 before anything is posted.
        if (!(authRequest instanceof AuthenticateDeviceRequest)) {
            throw new SurveyException("Invalid request type", 2);
        }
        try {
            // Any exception while reading the payload is wrapped as code 2.
            json_WebV5_AuthenticateDevice = ((AuthenticateDeviceRequest) authRequest).payload;
        } catch (Exception e) {
            throw new SurveyException(2, (Throwable) e);
        }
        // Posts the payload exactly as the caller filled it after getConfig.
        WebV5JsonDevice.Json_WebV5_AuthenticateDeviceResult json_WebV5_AuthenticateDeviceResult = ((WebV5JsonDevice.Json_WebV5_AuthenticateDeviceResponse) SurveyHelper.postObjectWithRetry(this.session, this.baseUrl, "AuthenticateDevice", json_WebV5_AuthenticateDevice, WebV5JsonDevice.Json_WebV5_AuthenticateDeviceResponse.class, cancelSignal)).d;
        if (json_WebV5_AuthenticateDeviceResult == null) {
            throw new SurveyException(2, (Throwable) new Exception("Server returned an invalid response"));
        }
        DeviceAuthResultWrapper deviceAuthResultWrapper = new DeviceAuthResultWrapper();
        deviceAuthResultWrapper.result = json_WebV5_AuthenticateDeviceResult;
        return deviceAuthResultWrapper;
    }

    @Override
    public final DeviceProfile execute(ProfileRequest profileRequest, CancelSignal options) throws SurveyException {
        WebV5JsonDevice.Json_WebV5_GetDeviceProfile json_WebV5_GetDeviceProfile;
        // Only requests from getSettings are accepted; null or other types fail with code 2.
        if (!(profileRequest instanceof DeviceProfileRequest)) {
            throw new SurveyException("Invalid request type", 2);
        }
        try {
            json_WebV5_GetDeviceProfile = ((DeviceProfileRequest) profileRequest).request;
        } catch (Exception e) {
            throw new SurveyException(2, (Throwable) e);
        }
        WebV5JsonDevice.Json_WebV5_GetDeviceProfileResult json_WebV5_GetDeviceProfileResult = ((WebV5JsonDevice.Json_WebV5_GetDeviceProfileResponse) SurveyHelper.postObjectWithRetry(this.session, this.baseUrl, "GetDeviceProfile", json_WebV5_GetDeviceProfile, WebV5JsonDevice.Json_WebV5_GetDeviceProfileResponse.class, options)).d;
        if (json_WebV5_GetDeviceProfileResult == null) {
            throw new SurveyException(2, (Throwable) new Exception("Server returned an invalid response"));
        }
        DeviceProfileWrapper deviceProfileWrapper = new DeviceProfileWrapper();
        deviceProfileWrapper.result = json_WebV5_GetDeviceProfileResult;
        // A demo profile gets an empty survey list whatever Surveys holds. Otherwise each survey
        // reference is wrapped in order, and a null Surveys list also gives an empty list. For
        // example, two references give two SurveyRefWrapper entries in the same order.
        if (json_WebV5_GetDeviceProfileResult.IsDemoSurvey) {
            deviceProfileWrapper.surveys = new ArrayList();
        } else {
            List<WebV5JsonDevice.Json_WebV5_SurveyRef> list = deviceProfileWrapper.result.Surveys;
            ArrayList arrayList = new ArrayList();
            if (list != null) {
                for (WebV5JsonDevice.Json_WebV5_SurveyRef json_WebV5_SurveyRef : list) {
                    SurveyRefWrapper surveyRefWrapper = new SurveyRefWrapper();
                    surveyRefWrapper.ref = json_WebV5_SurveyRef;
                    arrayList.add(surveyRefWrapper);
                }
            }
            deviceProfileWrapper.surveys = arrayList;
        }
        // This service returns no baseline references, so the list is always set empty.
        deviceProfileWrapper.extraItems = new ArrayList();
        return deviceProfileWrapper;
    }

    // Throws a checked exception from a method that does not declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
