package webv5;

import app.view.SurveyDataEditor;
import app.view.SurveyDataWriter;

import com.teltaria.engine.net.service.model.json.WebV5JsonResult;

/**
 * Fills a web v5 survey result through setters. The flags set by clearSelection (result PDF),
 * commit (email result) and reset (do not store) are only ever set to true here, never cleared.
 */
public final class SurveyResultEditor implements SurveyDataEditor {
    public WebV5JsonResult.Json_WebV5_SurveyResult result;

    @Override
    public final void setLabel(String deviceIdentifier) {
        this.result.DeviceIdentifier = deviceIdentifier;
    }

    @Override
    public final void setLocalId(long surveyId) {
        this.result.SurveyId = surveyId;
    }

    @Override
    public final void setScore(double locationLatitude) {
        this.result.LocationLatitude = locationLatitude;
    }

    @Override
    public final void clearSelection() {
        this.result.GenerateResultPdf = true;
    }

    @Override
    public final void setEnabled(boolean isIncomplete) {
        this.result.IsIncomplete = isIncomplete;
    }

    @Override
    public final void setWidth(double locationAltitude) {
        this.result.LocationAltitude = locationAltitude;
    }

    @Override
    public final void setToken(String surveyedDate) {
        this.result.SurveyedDate = surveyedDate;
    }

    @Override
    public final void setPageIndex(int locationStatus) {
        this.result.LocationStatus = locationStatus;
    }

    @Override
    public final void setHeight(double locationAccuracy) {
        this.result.LocationAccuracy = locationAccuracy;
    }

    @Override
    public final void reset() {
        this.result.DoNotStore = true;
    }

    @Override
    public final void setStatus(String resultUniqueIdentifier) {
        this.result.ResultUniqueIdentifier = resultUniqueIdentifier;
    }

    /**
     * Appends a new empty screen result and returns a writer over that same object, so later
     * setter calls change the entry already in the list. ScreenResults must already exist.
     */
    @Override
    public final SurveyDataWriter getSurveyDataWriter() {
        WebV5JsonResult.Json_WebV5_Result screenResult = new WebV5JsonResult.Json_WebV5_Result();
        this.result.ScreenResults.add(screenResult);
        ResultWrapper writer = new ResultWrapper();
        writer.result = screenResult;
        return writer;
    }

    @Override
    public final void commit() {
        this.result.EmailResult = true;
    }

    @Override
    public final void setOpacity(double locationLongitude) {
        this.result.LocationLongitude = locationLongitude;
    }

    @Override
    public final void setSurveyId(long surveyVersion) {
        this.result.SurveyVersion = surveyVersion;
    }

    @Override
    public final void setDescription(String surveyEndDate) {
        this.result.SurveyEndDate = surveyEndDate;
    }
}
