package com.teltaria.engine.net.service.model.json;

import java.util.List;

/**
 * Gson models of a v2 baseline: earlier answers, keyed by custom identifiers, that a survey
 * starts from.
 */
public class ApiV2JsonBaseline {

    public static class Json_ApiV2_ResultBaselineModel {
        public long id;
        public long surveyId;
        public String baselineIdentifier;
        public String baselineName;
        public List<Json_ApiV2_ScreenResultBaselineModel> screenResultBaselines;
    }

    public static class Json_ApiV2_ScreenResultBaselineModel {
        public String screenCustomIdentifier;
        public String questionCustomIdentifier;
        public String answerCustomIdentifier;
        public String screenResultAnswerText;
        public Long loopIteration;
    }
}
