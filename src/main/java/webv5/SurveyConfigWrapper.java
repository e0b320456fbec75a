package webv5;

import app.view.SurveyConfig;

import com.teltaria.engine.net.service.model.json.WebV5JsonSurvey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A survey read from the three web v5 calls: the survey, its flow and its theme. The web v5 API
 * has no rules, kiosk mode or DSUS endpoint, so those read as empty, off or null, and the survey
 * always reports itself as legacy. The getters keep SurveyConfig's slots: getQuestions gives the
 * screens, getAnswers the rules, getPages the select lists, getBaselineId the version,
 * getCreatedAt the first screen id and isFinished the legacy flag.
 */
public final class SurveyConfigWrapper implements SurveyConfig {
    public WebV5JsonSurvey.Json_WebV5_GetSurveyResult survey;
    public WebV5JsonSurvey.Json_WebV5_GetSurveyFlowResult flow;
    public WebV5JsonSurvey.Json_WebV5_GetSurveyThemeResult theme;
    public HashMap surveyAttributes;
    public ArrayList screens;
    public ArrayList rules;
    public ArrayList selectLists;

    public SurveyConfigWrapper(WebV5JsonSurvey.Json_WebV5_GetSurveyResult survey, WebV5JsonSurvey.Json_WebV5_GetSurveyFlowResult flow, WebV5JsonSurvey.Json_WebV5_GetSurveyThemeResult theme) {
        this.survey = survey;
        this.flow = flow;
        this.theme = theme;
        this.surveyAttributes = toMap(survey.Attributes);
        List<WebV5JsonSurvey.Json_WebV5_Transition> transitions = flow.Transitions != null ? flow.Transitions : new ArrayList<WebV5JsonSurvey.Json_WebV5_Transition>();
        ArrayList screenList = new ArrayList();
        if (flow.Screens != null) {
            for (WebV5JsonSurvey.Json_WebV5_Screen json_WebV5_Screen : flow.Screens) {
                ScreenWrapper screenWrapper = new ScreenWrapper();
                screenWrapper.screen = json_WebV5_Screen;
                screenWrapper.themeSettings = theme;
                screenWrapper.transitions = transitions;
                ArrayList answers = new ArrayList();
                if (json_WebV5_Screen.Answers != null) {
                    for (WebV5JsonSurvey.Json_WebV5_Answer json_WebV5_Answer : json_WebV5_Screen.Answers) {
                        AnswerWrapper answerWrapper = new AnswerWrapper();
                        answerWrapper.answer = json_WebV5_Answer;
                        answerWrapper.transitions = transitions;
                        answers.add(answerWrapper);
                    }
                }
                screenWrapper.screenAnswers = answers;
                ArrayList questions = new ArrayList();
                if (json_WebV5_Screen.Questions != null) {
                    for (WebV5JsonSurvey.Json_WebV5_Question json_WebV5_Question : json_WebV5_Screen.Questions) {
                        QuestionWrapper questionWrapper = new QuestionWrapper();
                        questionWrapper.question = json_WebV5_Question;
                        questions.add(questionWrapper);
                    }
                }
                screenWrapper.screenElements = questions;
                // web v5 screens are flat: none holds nested screens
                screenWrapper.screenLinks = new ArrayList();
                screenWrapper.screenAttributes = toMap(json_WebV5_Screen.Attributes);
                screenList.add(screenWrapper);
            }
        }
        this.screens = screenList;
        this.rules = new ArrayList();
        ArrayList lists = new ArrayList();
        if (flow.SelectLists != null) {
            for (WebV5JsonSurvey.Json_WebV5_SelectList json_WebV5_SelectList : flow.SelectLists) {
                SelectListWrapper selectListWrapper = new SelectListWrapper();
                selectListWrapper.selectList = json_WebV5_SelectList;
                selectListWrapper.items = json_WebV5_SelectList.Items != null ? new ArrayList(json_WebV5_SelectList.Items) : new ArrayList();
                lists.add(selectListWrapper);
            }
        }
        this.selectLists = lists;
    }

    // Attributes keyed by their ref code; a later attribute with the same code wins.
    private static HashMap toMap(List<WebV5JsonSurvey.Json_WebV5_Attribute> attributes) {
        HashMap hashMap = new HashMap();
        if (attributes != null) {
            for (WebV5JsonSurvey.Json_WebV5_Attribute json_WebV5_Attribute : attributes) {
                if (json_WebV5_Attribute.AttributeRefCode != null) {
                    hashMap.put(json_WebV5_Attribute.AttributeRefCode, json_WebV5_Attribute.AttributeValue);
                }
            }
        }
        return hashMap;
    }

    @Override
    public final long getLocalId() {
        return this.survey.SurveyId;
    }

    @Override
    public final long getBaselineId() {
        return this.survey.SurveyVersion;
    }

    @Override
    public final String getTitle() {
        return this.survey.SurveyName;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final String getSurveyLocale() {
        return null;
    }

    @Override
    public final Integer getSurveyId() {
        return null;
    }

    @Override
    public final HashMap getExtraData() {
        return this.surveyAttributes;
    }

    @Override
    public final ArrayList getQuestions() {
        return this.screens;
    }

    @Override
    public final String getStatus() {
        return null;
    }

    @Override
    public final String getToken() {
        return null;
    }

    @Override
    public final boolean isFinished() {
        return true;
    }

    @Override
    public final ArrayList getAnswers() {
        return this.rules;
    }

    @Override
    public final ArrayList getPages() {
        return this.selectLists;
    }

    @Override
    public final int getPageCount() {
        return 0;
    }

    @Override
    public final boolean isAdminMode() {
        return false;
    }

    @Override
    public final boolean isPublished() {
        return this.survey.IsPublished;
    }

    @Override
    public final int getQuestionCount() {
        return 0;
    }

    @Override
    public final long getCreatedAt() {
        return this.flow.ScreenIdFirst;
    }

    @Override
    public final String getDescription() {
        return null;
    }

    @Override
    public final boolean isRequired() {
        return false;
    }
}
