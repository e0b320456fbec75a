/*
 * Writes survey-level values into a survey result model through SurveyDataEditor methods whose
 * names differ from the fields they fill, and hands out one ScreenResultEditor for each screen
 * result added.
 */
package app.survey.data;

import app.view.SurveyDataEditor;
import app.view.SurveyDataWriter;

import com.teltaria.engine.net.service.model.json.ApiV2JsonResult;

/**
 * Fills a survey result model through setters. The flags set by clearSelection (result PDF),
 * commit (email result) and reset (do not store) are only ever set to true here, never cleared.
 */
public final class SurveyResultEditor
    implements SurveyDataEditor {

    /**
     * Must be assigned before any method is called, because every method dereferences it.
     */
    public ApiV2JsonResult.Json_ApiV2_SurveyResultModel surveyResult;

    @Override
    public final void setLabel(String deviceIdentifier) {
        this.surveyResult.deviceIdentifier = deviceIdentifier;
    }

    @Override
    public final void setLocalId(long surveyId) {
        this.surveyResult.surveyId = surveyId;
    }

    /**
     * The location setters are spread over unrelated names: setScore stores latitude, setOpacity
     * longitude, setWidth altitude and setHeight accuracy.
     */
    @Override
    public final void setScore(double locationLatitude) {
        this.surveyResult.locationLatitude = locationLatitude;
    }

    @Override
    public final void clearSelection() {
        this.surveyResult.generateResultPdf = true;
    }

    /**
     * The argument is stored as isIncomplete, so passing true marks the result incomplete.
     */
    @Override
    public final void setEnabled(boolean isIncomplete) {
        this.surveyResult.isIncomplete = isIncomplete;
    }

    @Override
    public final void setWidth(double locationAltitude) {
        this.surveyResult.locationAltitude = locationAltitude;
    }

    @Override
    public final void setToken(String surveyedDate) {
        this.surveyResult.surveyedDate = surveyedDate;
    }

    @Override
    public final void setPageIndex(int locationStatus) {
        this.surveyResult.locationStatus = locationStatus;
    }

    @Override
    public final void setHeight(double locationAccuracy) {
        this.surveyResult.locationAccuracy = locationAccuracy;
    }

    @Override
    public final void reset() {
        this.surveyResult.doNotStore = true;
    }

    @Override
    public final void setStatus(String resultUniqueIdentifier) {
        this.surveyResult.resultUniqueIdentifier = resultUniqueIdentifier;
    }

    /**
     * Each call creates a new screen result, appends it to screenResults and returns an editor
     * bound to it, so two calls add two entries even if nothing is written to them. screenResults
     * must already be non-null.
     */
    @Override
    public final SurveyDataWriter getSurveyDataWriter() {
        ApiV2JsonResult.Json_ApiV2_ScreenResultModel screenResult = 
            new ApiV2JsonResult.Json_ApiV2_ScreenResultModel();
        this.surveyResult.screenResults.add(screenResult);
        ScreenResultEditor sr = new ScreenResultEditor();
        sr.screenResult = screenResult;
        return sr;
    }

    @Override
    public final void commit() {
        this.surveyResult.emailResult = true;
    }

    @Override
    public final void setOpacity(double locationLongitude) {
        this.surveyResult.locationLongitude = locationLongitude;
    }

    @Override
    public final void setSurveyId(long surveyVersion) {
        this.surveyResult.surveyVersion = surveyVersion;
    }

    @Override
    public final void setDescription(String surveyEndDate) {
        this.surveyResult.surveyEndDate = surveyEndDate;
    }

}
