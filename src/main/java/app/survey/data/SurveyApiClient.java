/*
 * Talks to the survey web API through httpClient and baseUrl, which must be set before use. Each
 * request method builds a URL path or body, calls a SurveyHelper retry helper and wraps the
 * returned JSON model in this package's adapter classes. Request objects come from this class's
 * own factories: getSettings feeds execute and getStore feeds createWriter, because those methods
 * reject other implementations. Server failures surface as SurveyException. After release() drops
 * the HTTP client, no network method can run.
 */
package app.survey.data;

import app.diagnostics.DiagnosticsLogger;
import app.font.BaselineStore;
import app.font.SurveyStore;
import app.http.CancelSignal;
import app.http.HttpClient;
import app.support.DefaultCallbacks;
import app.survey.export.SurveyException;
import app.survey.model.SurveySetting;
import app.survey.model.SurveySettingRegistry;
import survey3.SurveyLoader;
import app.view.BaselineModel;
import app.view.CreateResult;
import app.view.DeviceProfile;
import app.view.ProfileRequest;
import app.view.ScreenConfig;
import app.view.DeviceAuthRequest;
import app.view.SurveyConfig;
import app.view.SurveyDataEditor;
import app.view.SurveyHelper;
import app.view.UpdateDeviceNameResult;
import app.view.RemoveDeviceResult;
import app.view.DeviceAuthResult;

import com.teltaria.engine.net.service.model.json.ApiV2JsonBaseline;
import com.teltaria.engine.net.service.model.json.ApiV2JsonDevice;
import com.teltaria.engine.net.service.model.json.ApiV2JsonResult;
import com.teltaria.engine.net.service.model.json.ApiV2JsonSurvey;

import java.util.ArrayList;
import java.util.List;

public final class SurveyApiClient extends BaselineStore {
    public HttpClient httpClient;
    public String baseUrl;

    public SurveyApiClient() {
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable error) throws T {
        // Because of type erasure the cast checks nothing, so the original Throwable is thrown as
        // it is. The declared return type only lets callers write throw to satisfy flow analysis.
        throw (T) error;
    }

    @Override
    public ScreenConfig createWriter(SurveyDataEditor editor, CancelSignal signal) {
        // The whole body is wrapped so that SurveyException and any other failure leave this
        // method unchanged, even though it declares no checked exceptions.
        try {
            if (!(editor instanceof SurveyResultEditor)) {
                throw new SurveyException("Invalid request type", 2);
            }
            ApiV2JsonResult.Json_ApiV2_SurveyResultModel requestModel;
            try {
                requestModel = ((SurveyResultEditor) editor).surveyResult;
            } catch (Exception e) {
                throw new SurveyException(2, e);
            }

            // A survey with id 42 posts to survey/42/result, relative to baseUrl.
            String urlPart = "survey/" + requestModel.surveyId + "/result";
            ApiV2JsonResult.Json_ApiV2_StoreResultResponseModel responseModel = (ApiV2JsonResult.Json_ApiV2_StoreResultResponseModel) SurveyHelper.postObjectWithRetry(httpClient, baseUrl, urlPart, requestModel, ApiV2JsonResult.Json_ApiV2_StoreResultResponseModel.class, signal);
            DiagnosticsLogger.logDebug(SurveyApiClient.class, "Call Done");
            // The raw store response is returned inside StoreResultWrapper; no success check
            // happens here.
            StoreResultWrapper wrapper = new StoreResultWrapper();
            wrapper.storeResult = responseModel;
            return wrapper;
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    @Override
    public UpdateDeviceNameResult createRequest(String p1, String p2, DefaultCallbacks callbacks) {
        return null;
    }

    @Override
    public DeviceProfile execute(ProfileRequest request, CancelSignal options) throws SurveyException {
        // Only requests built by getSettings are accepted; anything else fails with code 2 before
        // any network call.
        if (!(request instanceof DeviceProfileRequest)) {
            throw new SurveyException("Invalid request type", 2);
        }
        ApiV2JsonDevice.Json_ApiV2_GetDeviceProfileModel requestModel;
        try {
            requestModel = ((DeviceProfileRequest) request).model;
        } catch (Exception e) {
            throw new SurveyException(2, e);
        }
        ApiV2JsonDevice.Json_ApiV2_DeviceProfileModel model = (ApiV2JsonDevice.Json_ApiV2_DeviceProfileModel) SurveyHelper.postObjectWithRetry(httpClient, baseUrl, "/device/profile", requestModel, ApiV2JsonDevice.Json_ApiV2_DeviceProfileModel.class, options);

        DeviceProfileAdapter adapter = new DeviceProfileAdapter();
        adapter.model = model;

        // Null lists in the response become empty adapter lists, so getSurveys and
        // getBaselineReferences on the returned profile never return null.
        List<ApiV2JsonDevice.Json_ApiV2_DeviceSurveyReference> r = adapter.model.surveys;
        ArrayList l = new ArrayList();
        if (r != null) {

            for (ApiV2JsonDevice.Json_ApiV2_DeviceSurveyReference ref : r) {
                SurveyReferenceAdapter reference = new SurveyReferenceAdapter();
                reference.reference = ref;
                l.add(reference);
            }
        }
        adapter.surveyReferences = l;
        List<ApiV2JsonDevice.Json_ApiV2_DeviceBaselineReference> args = adapter.model.baselines;
        ArrayList result = new ArrayList();
        if (args != null) {
            for (ApiV2JsonDevice.Json_ApiV2_DeviceBaselineReference ref : args) {
                BaselineReferenceAdapter reference = new BaselineReferenceAdapter();
                reference.reference = ref;
                result.add(reference);
            }
        }
        adapter.baselineReferences = result;
        return adapter;
    }

    @Override
    public DeviceAuthResult openSession(DeviceAuthRequest request, CancelSignal signal) {
        return null;
    }

    @Override
    public ResultSerializer getSchema() {
        return new ResultSerializer(0);
    }

    @Override
    public RemoveDeviceResult openResource(String resourceId, CancelSignal signal) {
        return null;
    }

    @Override
    public HttpClient getCallback() {
        return httpClient;
    }

    @Override
    public CreateResult createAdapter(ResultSerializer serializer, CancelSignal signal) throws SurveyException {
        // Uploads the serialized result as a file body rather than as a JSON object, and reads the
        // reply as a create-result model.
        ApiV2JsonResult.Json_ApiV2_CreateResultResponse result = (ApiV2JsonResult.Json_ApiV2_CreateResultResponse) SurveyHelper.postFileWithRetry(
                httpClient,
                baseUrl,
                "/device/result",
                serializer,
                ApiV2JsonResult.Json_ApiV2_CreateResultResponse.class,
                signal
        );
        // A null parse result is turned into a failure, so callers always receive an adapter with
        // its model set.
        if (result == null) {
            throw new SurveyException(2, new Exception("Server returned an invalid response"));
        }

        CreateResultAdapter adapter = new CreateResultAdapter();
        adapter.model = result;
        return adapter;
    }

    @Override
    public void setEnabled(boolean value) {
        // Needs httpClient to be set; after release() this dereference throws
        // NullPointerException.
        httpClient.trustAllCerts = value;
    }

    @Override
    public BaselineModel createRecord(long baselineId, long surveyId, String deviceIdentifier, CancelSignal signal) {

        Object result = signal;
        // For baseline 7 of survey 42 the path is survey/42/baseline/7?deviceIdentifier= followed
        // by the URL-encoded identifier, so characters such as spaces or ampersands cannot break
        // the query.
        String urlPart = "survey/" + surveyId + "/baseline/" + baselineId + "?deviceIdentifier=" + SurveyLoader.urlEncode(deviceIdentifier);

        ApiV2JsonBaseline.Json_ApiV2_ResultBaselineModel responseModel = (ApiV2JsonBaseline.Json_ApiV2_ResultBaselineModel) SurveyHelper.getObjectWithRetry(
                httpClient,
                baseUrl,
                urlPart,
                ApiV2JsonBaseline.Json_ApiV2_ResultBaselineModel.class,
                (CancelSignal) result);

        DiagnosticsLogger.logDebug(SurveyApiClient.class, "Call Done");

        BaselineResultAdapter r = new BaselineResultAdapter();
        r.model = responseModel;

        // Each per-screen baseline becomes a BaselineResultHolder; a missing list gives an empty
        // results list.
        List<ApiV2JsonBaseline.Json_ApiV2_ScreenResultBaselineModel> data = r.model.screenResultBaselines;

        ArrayList arr = new ArrayList();

        if (data != null) {
            for (ApiV2JsonBaseline.Json_ApiV2_ScreenResultBaselineModel model : data) {
                BaselineResultHolder o = new BaselineResultHolder();
                o.baseline = model;
                arr.add(o);
            }
        }

        r.results = arr;
        return r;
    }

    @Override
    public SurveyConfig createEntry(long surveyId, String p2, String p3, CancelSignal signal) {

        // Requests the full survey with the legacy select lists filled in, and sends p2 as the
        // encoded device identifier.
        String urlPart = "survey/" + surveyId + "?fetchEntireSurvey=true&hydrateSelectListsLegacy=true&deviceIdentifier="
                + SurveyLoader.urlEncode(p2);

        ApiV2JsonSurvey.Json_ApiV2_SurveyModel model = (ApiV2JsonSurvey.Json_ApiV2_SurveyModel) SurveyHelper.getObjectWithRetry(
                httpClient,
                baseUrl,
                urlPart,
                ApiV2JsonSurvey.Json_ApiV2_SurveyModel.class,
                signal);

        DiagnosticsLogger.logDebug(SurveyApiClient.class, "Call Done");
        SurveyWrapper adapter = new SurveyWrapper();
        adapter.survey = model;
        adapter.screens = ScreenWrapper.wrapScreens(model.screens);

        List<ApiV2JsonSurvey.Json_ApiV2_SelectListLegacy> lists = model.selectListsLegacy;
        ArrayList selectArr = new ArrayList();
        if (lists != null) {

            // Each legacy select list keeps its model plus a flat list of its item names in order,
            // and the resulting list is stored in questions. Every list's items must be non-null,
            // because only the outer list is checked for null.
            for (ApiV2JsonSurvey.Json_ApiV2_SelectListLegacy selectListObj : lists) {
                SelectListWrapper sl = new SelectListWrapper();
                sl.selectList = selectListObj;
                sl.items = new ArrayList();
                for (ApiV2JsonSurvey.Json_ApiV2_SelectListItemLegacy item : selectListObj.items) {
                    sl.items.add(item.name);
                }
                selectArr.add(sl);
            }
        }
        adapter.questions = selectArr;
        // Copies the survey's language into its options map under the key that
        // SurveySettingRegistry.settingsByName maps to SurveyLanguage, found by reverse lookup.
        // The options map must already exist on the parsed model.
        adapter.survey.options.put((String) SurveyStore.findKeyByValue(SurveySettingRegistry.settingsByName, SurveySetting.SurveyLanguage), adapter.survey.language);

        List<ApiV2JsonSurvey.Json_ApiV2_RuleModel> rules = adapter.survey.rules;
        ArrayList arr = new ArrayList();
        if (rules != null) {
            // Rules become RuleAdapters, each with a ConditionSetAdapter tree built at once, or a
            // null tree when the rule has no condition set. The list ends up in rootScreens.
            for (ApiV2JsonSurvey.Json_ApiV2_RuleModel rule : rules) {
                RuleAdapter a = new RuleAdapter();
                a.model = rule;
                if (rule.conditionSet == null) {
                    a.conditionSet = null;
                } else {
                    a.conditionSet = new ConditionSetAdapter(rule.conditionSet);
                }
                arr.add(a);
            }
        }
        adapter.rootScreens = arr;
        return adapter;
    }

    @Override
    public DeviceAuthRequest getConfig() {
        return null;
    }

    @Override
    public ProfileRequest getSettings() {
        // Builds an empty request whose device state already holds mutable survey and baseline
        // lists, which addSurveyState relies on. Callers fill the request and pass it to execute.
        DeviceProfileRequest request = new DeviceProfileRequest();
        request.model = new ApiV2JsonDevice.Json_ApiV2_GetDeviceProfileModel();
        request.model.deviceState = new ApiV2JsonDevice.Json_ApiV2_DeviceStateModel();
        request.model.deviceState.surveys = new ArrayList();
        request.model.deviceState.baselines = new ArrayList();
        return request;
    }

    @Override
    public SurveyDataEditor getStore() {
        // Returns the only editor type that createWriter accepts, with an empty screen-result list
        // ready to be filled before the write.
        SurveyResultEditor editor = new SurveyResultEditor();
        editor.surveyResult = new ApiV2JsonResult.Json_ApiV2_SurveyResultModel();
        editor.surveyResult.screenResults = new ArrayList();
        return editor;
    }

    @Override
    public void release() {
        // After this, every network method and setEnabled fail with NullPointerException until
        // httpClient is set again.
        httpClient = null;
    }
}
