package com.teltaria.engine.net.service.model.json;

import java.util.List;

/**
 * Gson models of the web v5 survey calls: the survey, its flow (screens, transitions and select
 * lists) and its theme. Each response wraps its result in a "d" member.
 */
public class WebV5JsonSurvey {

    public static class Json_WebV5_GetSurvey {
        public String DeviceIdentifier;
        public String DeviceType;
        public long SurveyId;
    }

    public static class Json_WebV5_GetSurveyResult {
        public long SurveyId;
        public long SurveyVersion;
        public String SurveyName;
        public boolean IsDemoSurvey;
        public boolean IsPublished;
        /** Survey settings, each named by its AttributeRefCode. */
        public List<Json_WebV5_Attribute> Attributes;
    }

    public static class Json_WebV5_GetSurveyResponse {
        public Json_WebV5_GetSurveyResult d;
    }

    public static class Json_WebV5_GetSurveyFlow {
        public String DeviceIdentifier;
        public boolean IsDemoSurvey;
        public long SurveyId;
    }

    public static class Json_WebV5_GetSurveyFlowResult {
        public long ScreenIdFirst;
        public List<Json_WebV5_Screen> Screens;
        public List<Json_WebV5_Transition> Transitions;
        public List<Json_WebV5_SelectList> SelectLists;
    }

    public static class Json_WebV5_GetSurveyFlowResponse {
        public Json_WebV5_GetSurveyFlowResult d;
    }

    public static class Json_WebV5_GetSurveyTheme {
        public String DeviceIdentifier;
        public boolean IsDemoSurvey;
        public long SurveyId;
    }

    public static class Json_WebV5_GetSurveyThemeResult {
        public List<Json_WebV5_ThemeClass> ThemeClasses;
    }

    public static class Json_WebV5_GetSurveyThemeResponse {
        public Json_WebV5_GetSurveyThemeResult d;
    }

    public static class Json_WebV5_ThemeClass {
        public long ThemeClassId;
        public List<Json_WebV5_Element> Elements;
    }

    public static class Json_WebV5_Element {
        public String ElementRefCode;
        public List<Json_WebV5_Attribute> Attributes;
    }

    public static class Json_WebV5_Attribute {
        public String AttributeRefCode;
        public String AttributeValue;
    }

    public static class Json_WebV5_Screen {
        public long ScreenId;
        public long ScreenIdNext;
        public String ScreenText;
        public String ScreenInstruction;
        public String ScreenTypeRefCode;
        public long ThemeClassId;
        public int QuestionNumber;
        public boolean NextScreenIsLinked;
        public List<Json_WebV5_Question> Questions;
        public List<Json_WebV5_Answer> Answers;
        /** Screen settings, each named by its AttributeRefCode. */
        public List<Json_WebV5_Attribute> Attributes;
    }

    public static class Json_WebV5_Question {
        public long QuestionId;
        public String QuestionText;
    }

    public static class Json_WebV5_Answer {
        public long AnswerId;
        public String AnswerText;
        public String AnswerImageUrl;
        public long AnswerOrder;
    }

    /**
     * A move from one screen to another. A node of type "value" ties it to the answer whose id is
     * the node's value.
     */
    public static class Json_WebV5_Transition {
        public long ScreenIdFrom;
        public Long ScreenIdTo;
        public List<Json_WebV5_Node> Nodes;
    }

    public static class Json_WebV5_Node {
        public String NodeTypeRefCode;
        public long NodeValue;
    }

    public static class Json_WebV5_SelectList {
        public long Id;
        public long Version;
        public String Name;
        public List<String> Items;
    }
}
