package com.teltaria.engine.net.service.model.json;

import java.util.HashMap;
import java.util.List;

/**
 * Gson models of a survey as the v2 API returns it: screens with their questions, answers and
 * nested screens, legacy select lists and rules.
 */
public class ApiV2JsonSurvey {

    public static class Json_ApiV2_SurveyModel {
        public long id;
        public long version;
        public String name;
        public String language;
        public String publishedDate;
        public Long screenIdFirst;
        public String surveyData;
        public String footerImageUrl;
        public String dsusEndpoint;
        public Integer dsusApiVersion;
        public String dsusApiKey;
        public Json_ApiV2_KioskModeModel kioskMode;
        public HashMap<String, String> options;
        public List<Json_ApiV2_ScreenModel> screens;
        public List<Json_ApiV2_SelectListLegacy> selectListsLegacy;
        public List<Json_ApiV2_RuleModel> rules;
    }

    public static class Json_ApiV2_KioskModeModel {
        public boolean enabled;
        public Integer idleTimeoutWarningSeconds;
        public Integer idleTimeoutInactivitySeconds;
        public Boolean savePartialResponsesOnIdleTimeout;
        public Boolean allowDeviceToOverrideIdleTimeout;
    }

    public static class Json_ApiV2_ScreenModel {
        public long id;
        public String customAttribute;
        public String customIdentifier;
        public String text;
        public String shortName;
        public String instructionText;
        public String screenType;
        public String jsonText;
        public String selectListData;
        public long questionNumber;
        public Long flowToScreenId;
        public Long nextScreenId;
        public boolean nextScreenIsLinked;
        public Long loopContainerScreenId;
        public Long loopControllerScreenId;
        public Json_ApiV2_GetAssociatedImageV2 image;
        public HashMap<String, String> options;
        public List<Json_ApiV2_QuestionModel> questions;
        public List<Json_ApiV2_AnswerModel> answers;
        public List<Json_ApiV2_ScreenModel> screens;
    }

    public static class Json_ApiV2_QuestionModel {
        public long id;
        public String customAttribute;
        public String customIdentifier;
        public String text;
    }

    public static class Json_ApiV2_AnswerModel {
        public long id;
        public String customAttribute;
        public String customIdentifier;
        public String text;
        public long order;
        public Float score;
        public Long flowToScreenId;
        public Json_ApiV2_GetAssociatedImageV2 image;
    }

    public static class Json_ApiV2_GetAssociatedImageV2 {
        public String url;
    }

    public static class Json_ApiV2_SelectListLegacy {
        public long id;
        public long version;
        public String name;
        public List<Json_ApiV2_SelectListItemLegacy> items;
    }

    public static class Json_ApiV2_SelectListItemLegacy {
        public String name;
    }

    public static class Json_ApiV2_RuleModel {
        public long id;
        public Long screenId;
        public Long questionId;
        public Long answerId;
        public Integer ruleActionTypeId;
        public String actionValue;
        public String actionTitle;
        public long order;
        public Json_ApiV2_ConditionSetModel conditionSet;
    }

    public static class Json_ApiV2_ConditionSetModel {
        public long id;
        public Integer ruleOperatorId;
        public List<Json_ApiV2_ConditionModel> conditions;
        public List<Json_ApiV2_ConditionSetModel> conditionSets;
    }

    public static class Json_ApiV2_ConditionModel {
        public long id;
        public long screenId;
        public Long questionId;
        public Long answerId;
        public Integer ruleComparatorId;
        public String value;
        public String value2;
        public boolean negate;
        public Boolean includes;
    }
}
