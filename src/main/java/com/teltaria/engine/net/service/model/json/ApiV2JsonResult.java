package com.teltaria.engine.net.service.model.json;

import java.util.List;

/**
 * Gson models of the v2 result calls: a survey result with its screen results, and the server's
 * answers to storing or uploading one.
 */
public class ApiV2JsonResult {

    public static class Json_ApiV2_SurveyResultModel {
        public long surveyId;
        public long surveyVersion;
        public String deviceIdentifier;
        public String resultUniqueIdentifier;
        public String surveyedDate;
        public String surveyEndDate;
        public boolean isIncomplete;
        public boolean generateResultPdf;
        public boolean emailResult;
        public boolean doNotStore;
        public int locationStatus;
        public double locationLatitude;
        public double locationLongitude;
        public double locationAltitude;
        public double locationAccuracy;
        public List<Json_ApiV2_ScreenResultModel> screenResults;
    }

    public static class Json_ApiV2_ScreenResultModel {
        public long screenId;
        public Long questionId;
        public Long answerId;
        public String answerText;
        public String answerDate;
        public String contentType;
        public Integer loopIteration;
    }

    public static class Json_ApiV2_StoreResultResponseModel {
        public boolean success;
        public String resultPdfUrl;
        public Json_ApiV2_ResponseStatusModel responseStatus;
    }

    public static class Json_ApiV2_ResponseStatusModel {
        public String message;
    }

    public static class Json_ApiV2_CreateResultResponse {
        public boolean success;
        public String responseMessage;
    }
}
