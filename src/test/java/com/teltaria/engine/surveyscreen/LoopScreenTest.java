package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.teltaria.engine.net.service.model.json.ApiV2JsonBaseline;
import com.teltaria.engine.net.service.model.json.ApiV2JsonSurvey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.survey.data.BaselineResultAdapter;
import app.survey.data.BaselineResultHolder;
import app.survey.data.ScreenWrapper;
import app.survey.data.SurveyWrapper;
import app.survey.job.ProfileJobs;
import app.survey.model.Shortcut;
import app.view.SurveyHelper;

/**
 * LoopContainer: a survey in the Web API (v2) form, whose loop container (screen 2) holds one
 * looped text question (screen 3) that names each iteration (LoopIdentityScreenId).
 */
@RunWith(RobolectricTestRunner.class)
public class LoopScreenTest {

    private static SurveyWrapper survey(String loopOptions) {
        return survey(loopOptions, 2, "");
    }

    /** screens: a root screen (id first, shown after the start screen) whose answer gives the loop's iteration count. */
    private static SurveyWrapper survey(String loopOptions, int first, String screens) {
        String info = "\"screenType\":\"information\",\"options\":{}";
        String json = "{\"id\":8,\"version\":1,\"name\":\"Loops\",\"language\":\"en\",\"screenIdFirst\":1,"
                + "\"options\":{\"SurveyLanguage\":\"en\"},\"screens\":["
                + "{\"id\":1,\"text\":\"Start\",\"nextScreenId\":" + first + "," + info + "}," + screens
                + "{\"id\":2,\"text\":\"Who lives here?\",\"screenType\":\"loopcontainer\",\"nextScreenId\":3,"
                + (screens.isEmpty() ? "" : "\"loopControllerScreenId\":" + first + ",")
                + "\"options\":{\"LoopIdentityScreenId\":\"3\"" + loopOptions + "},\"screens\":["
                + "{\"id\":3,\"text\":\"Name?\",\"customIdentifier\":\"name\",\"screenType\":\"text\",\"nextScreenId\":4,\"loopContainerScreenId\":2,"
                + "\"options\":{\"KeyboardType\":\"Text\",\"MinAnswers\":\"1\"}}]},"
                + "{\"id\":4,\"text\":\"Finish\",\"nextScreenId\":0," + info + "}]}";
        SurveyWrapper survey = new SurveyWrapper();
        survey.survey = new Gson().fromJson(json, ApiV2JsonSurvey.Json_ApiV2_SurveyModel.class);
        survey.screens = ScreenWrapper.wrapScreens(survey.survey.screens);
        survey.questions = new ArrayList();
        survey.rootScreens = new ArrayList();
        return survey;
    }

    /** Taps the row at position of the iteration list (the last row adds an iteration). */
    private static void tapRow(ScreenHost host, LoopScreen loop, int position) {
        RecyclerView list = loop.iterationList;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ((IterationViewHolder) list.findViewHolderForAdapterPosition(position)).label.performClick();
        host.settle();
    }

    private static List<String> names(LoopScreen loop) {
        List<String> names = new ArrayList<>();
        for (Shortcut s : loop.iterationAdapter.items) {
            names.add(s.name + (s.index == 2 ? " (done)" : ""));
        }
        return names;
    }

    /** Adds an iteration from the loop screen and answers its question. Returns the question's screen. */
    private static TextInputScreen addIteration(ScreenHost host, String name) throws Exception {
        LoopScreen loop = host.screen(LoopScreen.class);
        tapRow(host, loop, loop.iterationAdapter.items.size());
        TextInputScreen question = host.screen(TextInputScreen.class);
        assertEquals("", question.inputField.getText().toString());
        question.inputField.setText(name);
        host.next();
        return question;
    }

    @Test
    public void eachAddedIterationIsAnsweredAndStoredOnItsOwn() throws Exception {
        ScreenHost host = new ScreenHost(survey(""));
        assertEquals(Collections.emptyList(), names(host.screen(LoopScreen.class)));
        TextInputScreen first = addIteration(host, "Ada");
        assertEquals(Arrays.asList("Ada (done)"), names(host.screen(LoopScreen.class)));
        TextInputScreen second = addIteration(host, "Bob");
        LoopScreen loop = host.screen(LoopScreen.class);
        assertEquals(Arrays.asList("Ada (done)", "Bob (done)"), names(loop));
        assertEquals(Long.valueOf(0), first.answerRecord.score);
        assertEquals(Collections.singletonList("Ada"), host.stored(first));
        assertEquals(Long.valueOf(1), second.answerRecord.score);
        assertEquals(Collections.singletonList("Bob"), host.stored(second));

        // A finished iteration is locked: tapping it opens nothing.
        tapRow(host, loop, 0);
        assertTrue(host.screen(LoopScreen.class) == loop);
        loop.continueButton.performClick();
        host.settle();
        host.screen(ResultScreen.class);
    }

    @Test
    public void requiredLoopWithoutFinishedIterationIsRefused() throws Exception {
        ScreenHost host = new ScreenHost(survey(",\"MinAnswers\":\"1\""));
        LoopScreen loop = host.screen(LoopScreen.class);
        loop.continueButton.performClick();
        host.settle();
        assertFalse(host.activity.header.nextButton.isEnabled());
        assertTrue(host.screen(LoopScreen.class) == loop);
        addIteration(host, "Ada");
        assertTrue(host.activity.header.nextButton.isEnabled());
    }

    /**
     * HideLoopOverview: the container is never shown; the loop runs as many iterations as the
     * answer of its controller screen (loopControllerScreenId) gives, then the survey goes on.
     */
    @Test
    public void hiddenOverviewRunsAsManyIterationsAsTheControllerScreenAnswered() throws Exception {
        ScreenHost host = new ScreenHost(survey(",\"HideLoopOverview\":\"true\"", 5,
                "{\"id\":5,\"text\":\"How many?\",\"screenType\":\"text\",\"nextScreenId\":2,"
                        + "\"options\":{\"KeyboardType\":\"Number\",\"MinAnswers\":\"1\"}},"));
        host.screen(TextInputScreen.class).inputField.setText("2");
        host.next();
        List<TextInputScreen> asked = new ArrayList<>();
        for (String name : new String[] {"Ada", "Bob"}) {
            TextInputScreen question = host.screen(TextInputScreen.class);
            assertEquals("Name?", question.primaryTextView.getText().toString());
            question.inputField.setText(name);
            host.next();
            asked.add(question);
        }
        assertEquals("Finish", host.screen(ResultScreen.class).primaryTextView.getText().toString());
        assertEquals(Long.valueOf(1), asked.get(1).answerRecord.score);
        assertEquals(Collections.singletonList("Ada"), host.stored(asked.get(0)));
        assertEquals(Collections.singletonList("Bob"), host.stored(asked.get(1)));
    }

    /**
     * A baseline (last visit's answers) lists two iterations to go through again; the second is
     * reopened with its earlier answer, and a new one is numbered after them.
     */
    @Test
    public void iterationOfTheBaselineIsReopenedWithItsEarlierAnswer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BaselineResultAdapter baseline = new BaselineResultAdapter();
        baseline.model = new Gson().fromJson("{id:900,surveyId:8,baselineIdentifier:'hh-1',baselineName:'Household 1'}",
                ApiV2JsonBaseline.Json_ApiV2_ResultBaselineModel.class);
        baseline.results = new ArrayList();
        for (String row : new String[] {"{screenCustomIdentifier:'name',screenResultAnswerText:'Ada',loopIteration:0}",
                "{screenCustomIdentifier:'name',screenResultAnswerText:'Bob',loopIteration:1}"}) {
            BaselineResultHolder result = new BaselineResultHolder();
            result.baseline = new Gson().fromJson(row, ApiV2JsonBaseline.Json_ApiV2_ScreenResultBaselineModel.class);
            baseline.results.add(result);
        }
        ScreenHost host = new ScreenHost(survey(""), saved ->
                SurveyHelper.setCurrentBaselineLocalId(context, ProfileJobs.insertBaseline(context, baseline).id));
        assertEquals(Arrays.asList("Ada", "Bob"), names(host.screen(LoopScreen.class)));
        tapRow(host, host.screen(LoopScreen.class), 1);
        TextInputScreen question = host.screen(TextInputScreen.class);
        assertEquals("Bob", question.inputField.getText().toString());
        question.inputField.setText("Bobby");
        host.next();
        assertEquals(Arrays.asList("Ada", "Bobby (done)"), names(host.screen(LoopScreen.class)));
        assertEquals(Long.valueOf(1), question.answerRecord.score);
        assertEquals(Collections.singletonList("Bobby"), host.stored(question));

        // A new iteration follows the highest one of the baseline.
        TextInputScreen added = addIteration(host, "Cyd");
        assertEquals(Long.valueOf(2), added.answerRecord.score);
        assertEquals(Arrays.asList("Ada", "Bobby (done)", "Cyd (done)"), names(host.screen(LoopScreen.class)));
    }
}
