/*
 * Presents a screen model as SurveyData, mostly by returning model fields through getters whose
 * interface names differ from those fields, and builds a tree of wrappers with wrapScreens.
 * wrapScreens walks a list of screen models recursively, giving each wrapper its answers as
 * AnswerAdapter objects, its questions as QuestionAdapter objects and its nested screens as
 * further wrappers. Getters read the model on each call, while the three lists are built once
 * during wrapping.
 */
package app.survey.data;

import app.view.SurveyData;

import com.teltaria.engine.net.service.model.json.ApiV2JsonSurvey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/* Wraps a JSON screen model together with its wrapped answers, questions
 * and nested screens.
 */
public final class ScreenWrapper implements SurveyData {

    public ApiV2JsonSurvey.Json_ApiV2_ScreenModel screen;

    /**
     * AnswerAdapter objects for this screen, returned by getPages rather than getAnswers.
     */
    public ArrayList answers;

    /**
     * QuestionAdapter objects for this screen, returned by getAnswers.
     */
    public ArrayList questions;

    /**
     * Wrappers for nested screens, returned by getQuestions.
     */
    public ArrayList childScreens;

    @Override
    public final long getLocalId() {
        return this.screen.id;
    }

    @Override
    public final String getTitle() {
        return this.screen.customAttribute;
    }

    @Override
    public final String getSubtitle() {
        return this.screen.text;
    }

    @Override
    public final String getLanguage() {
        return this.screen.customIdentifier;
    }

    /**
     * Yields the image URL, or null when the screen has no image.
     */
    @Override
    public final String getLocale() {
        ApiV2JsonSurvey.Json_ApiV2_GetAssociatedImageV2 image = 
            this.screen.image;
        return image == null ? null : image.url;
    }

    @Override
    public final Long getSurveyId() {
        return this.screen.flowToScreenId;
    }

    @Override
    public final HashMap getExtraData() {
        return this.screen.options;
    }

    @Override
    public final ArrayList getQuestions() {
        return this.childScreens;
    }

    @Override
    public final String getStatus() {
        return this.screen.jsonText;
    }

    @Override
    public final ArrayList getAnswers() {
        return this.questions;
    }

    @Override
    public final Long getBaselineId() {
        return this.screen.loopContainerScreenId;
    }

    @Override
    public final String getUserId() {
        return this.screen.shortName;
    }

    /**
     * Unboxes nextScreenId with null mapped to 0, so a caller cannot tell a missing next screen
     * from one whose id is 0.
     */
    @Override
    public final long getCreatedAt() {
        Long next = this.screen.nextScreenId;
        return next == null ? 0 : next;
    }

    @Override
    public final String getToken() {
        return this.screen.instructionText;
    }

    @Override
    public final String getUrl() {
        return this.screen.selectListData;
    }

    @Override
    public final long getVersion() {
        return this.screen.questionNumber;
    }

    @Override
    public final ArrayList getPages() {
        return this.answers;
    }

    @Override
    public final Long getParentId() {
        return this.screen.loopControllerScreenId;
    }

    @Override
    public final boolean isComplete() {
        return this.screen.nextScreenIsLinked;
    }

    @Override
    public final String getEmail() {
        return this.screen.screenType;
    }

    /**
     * Returns an empty list for a null input; every element must be a screen model or the cast
     * throws ClassCastException. For example, a screen with two nested screens that have none of
     * their own yields one wrapper whose childScreens holds two wrappers with empty childScreens.
     */
    public static ArrayList wrapScreens(List nodes) {
        ArrayList ret = new ArrayList();
        if (nodes != null) {
            for (Object obj : nodes) {
                ApiV2JsonSurvey.Json_ApiV2_ScreenModel node = 
                    (ApiV2JsonSurvey.Json_ApiV2_ScreenModel)obj;
                ScreenWrapper screen = new ScreenWrapper();
                screen.screen = node;
                List answers = node.answers;
                ArrayList wrappedAnswers = new ArrayList();
                // Null answers or questions become an empty list, so getPages and getAnswers
                // return non-null for wrapped screens.
                if (answers != null) {
                    for (Object answerModel : answers) {
                        AnswerAdapter answer = new AnswerAdapter();
                        answer.model =
                            (ApiV2JsonSurvey.Json_ApiV2_AnswerModel)answerModel;
                        wrappedAnswers.add(answer);
                    }
                }
                screen.answers = wrappedAnswers;
                List questions = screen.screen.questions;
                ArrayList wrappedQuestions = new ArrayList();
                if (questions != null) {
                    for (Object questionModel : questions) {
                        QuestionAdapter question = new QuestionAdapter();
                        question.model =
                            (ApiV2JsonSurvey.Json_ApiV2_QuestionModel)questionModel;
                        wrappedQuestions.add(question);
                    }
                }
                screen.questions = wrappedQuestions;
                // Recursion depth follows the nesting of screens; a null screens list gives an
                // empty childScreens through the null check above.
                screen.childScreens = wrapScreens(screen.screen.screens);
                ret.add(screen);
            }
        }
        return ret;
    }

}
