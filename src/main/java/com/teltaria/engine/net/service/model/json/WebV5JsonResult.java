package com.teltaria.engine.net.service.model.json;

import java.util.List;

/**
 * Gson models of the web v5 result upload. The response wraps its result in a "d" member.
 */
public class WebV5JsonResult {

    public static class Json_WebV5_UploadResults {
        public Json_WebV5_SurveyResult SurveyResult;
    }

    public static class Json_WebV5_SurveyResult {
        public long SurveyId;
        public long SurveyVersion;
        public String DeviceIdentifier;
        public String ResultUniqueIdentifier;
        public String SurveyedDate;
        public String SurveyEndDate;
        public boolean IsIncomplete;
        public boolean GenerateResultPdf;
        public boolean EmailResult;
        public boolean DoNotStore;
        public int LocationStatus;
        public double LocationLatitude;
        public double LocationLongitude;
        public double LocationAltitude;
        public double LocationAccuracy;
        public List<Json_WebV5_Result> ScreenResults;
    }

    /**
     * One answer of a survey result.
     */
    public static class Json_WebV5_Result {
        public long ScreenId;
        public Long QuestionId;
        public Long AnswerId;
        public String ResultAnswer;
        public String ResponseDate;
        public String ContentType;
    }

    public static class Json_WebV5_UploadResultsResult {
        public boolean Success;
        public String Message;
    }

    public static class Json_WebV5_UploadResultsResponse {
        public Json_WebV5_UploadResultsResult d;
    }
}
