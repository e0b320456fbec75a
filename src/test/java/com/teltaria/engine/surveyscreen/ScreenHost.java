package com.teltaria.engine.surveyscreen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.net.service.model.json.WebV5JsonSurvey;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.survey.SurveyUtils;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.SurveyEngine;
import app.survey.layout.BaseSurveyView;
import app.survey.model.Question;
import app.view.SurveyConfig;
import settings.Holder;
import webv5.SurveyConfigWrapper;
import work.runtime.WorkSpecDao;

/**
 * Test host: stores a three-screen WebV5 survey (start information, the screen under test, finish
 * information) through SurveyUtils.saveSurvey, makes it current and runs it in SurveyActivity,
 * which skips the start screen, so the screen under test shows first.
 */
public final class ScreenHost {

    final Context context = RuntimeEnvironment.getApplication();
    SurveyActivity activity;

    /** screenJson: the screen's own fields after ScreenId/ScreenIdNext, e.g. "ScreenTypeRefCode":"text",... */
    ScreenHost(String screenJson) throws Exception {
        this(screenJson, "[]");
    }

    /** Work done on the stored survey before the activity starts, e.g. storing a media resource. */
    interface Setup {
        void run(Question survey) throws Exception;
    }

    ScreenHost(String screenJson, Setup setup) throws Exception {
        this(webV5(screenJson, "[]"), setup);
    }

    /** selectLists: the flow's SelectLists, e.g. [{Id:40,Version:1,Name:'Cities',Items:['Rome']}]. */
    ScreenHost(String screenJson, String selectLists) throws Exception {
        this(webV5(screenJson, selectLists));
    }

    static SurveyConfig webV5(String screenJson, String selectLists) {
        return webV5(selectLists, new String[] {screenJson});
    }

    /** screens: the screens between the start and the finish screen, shown in this order. */
    static SurveyConfig webV5(String selectLists, String[] screens) {
        Gson gson = new Gson();
        String survey = "{SurveyId:77,SurveyVersion:1,SurveyName:'Screens',IsDemoSurvey:false,IsPublished:true,"
                + "Attributes:[{AttributeRefCode:'SurveyLanguage',AttributeValue:'en'}]}";
        String info = "ThemeClassId:1,QuestionNumber:0,NextScreenIsLinked:false,Questions:[],Answers:[],Attributes:[],"
                + "ScreenTypeRefCode:'information',ScreenInstruction:''";
        String flow = "{ScreenIdFirst:1,Screens:[{ScreenId:1,ScreenIdNext:2,ScreenText:'Start'," + info + "},";
        String transitions = "{ScreenIdFrom:1,ScreenIdTo:2,Nodes:[{NodeTypeRefCode:'default',NodeValue:0}]}";
        for (int i = 0; i < screens.length; i++) {
            int id = i + 2;
            flow += "{ScreenId:" + id + ",ScreenIdNext:" + (id + 1) + ",ThemeClassId:1,QuestionNumber:" + (i + 1)
                    + ",NextScreenIsLinked:false,Questions:[],Answers:[],Attributes:[],ScreenInstruction:''," + screens[i] + "},";
            transitions += ",{ScreenIdFrom:" + id + ",ScreenIdTo:" + (id + 1) + ",Nodes:[{NodeTypeRefCode:'default',NodeValue:0}]}";
        }
        flow += "{ScreenId:" + (screens.length + 2) + ",ScreenIdNext:0,ScreenText:'Finish'," + info + "}],"
                + "Transitions:[" + transitions + "],SelectLists:" + selectLists + "}";
        String theme = "{ThemeClasses:[{ThemeClassId:1,Elements:[{ElementRefCode:'informationimage',"
                + "Attributes:[{AttributeRefCode:'url',AttributeValue:''}]}]}]}";
        return new SurveyConfigWrapper(
                gson.fromJson(survey, WebV5JsonSurvey.Json_WebV5_GetSurveyResult.class),
                gson.fromJson(flow, WebV5JsonSurvey.Json_WebV5_GetSurveyFlowResult.class),
                gson.fromJson(theme, WebV5JsonSurvey.Json_WebV5_GetSurveyThemeResult.class));
    }

    /** Stores the survey, makes it current and runs it in SurveyActivity from its first shown screen. */
    ScreenHost(SurveyConfig config) throws Exception {
        this(config, null);
    }

    ScreenHost(SurveyConfig config, Setup setup) throws Exception {
        // Static singletons outlive Robolectric's per-test application; start each test afresh.
        SurveyEngine.instance = null;
        SurveyEngine.sessionCount = 0;
        Holder.instance = null;
        if (SurveyDatabaseHelper.instance != null) {
            SurveyDatabaseHelper.instance.close();
            SurveyDatabaseHelper.instance = null;
        }
        SurveyEngine engine = SurveyEngine.getInstance(context);
        Question saved = SurveyUtils.saveSurvey(context, config);
        engine.setSurvey(saved);
        if (setup != null) {
            setup.run(saved);
        }
        // Started as the app does, skipping the start screen; then wait for the screen.
        Intent intent = new Intent(context, SurveyActivity.class).putExtra("SKIPSTART", true);
        activity = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        settle();
    }

    /** Lets the main looper and the activity's background task run until it is done. */
    void settle() {
        settle(activity);
    }

    /** Lets the main looper and the activity's background task run until it is done. */
    public static void settle(SurveyActivity activity) {
        for (int i = 0; i < 200; i++) {
            // Screen switches animate: the looper clock has to move for them to end.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // Robolectric runs view animations without drawing, so View.onAnimationEnd, through
            // which a survey view that has switched into sight hands over to the driver, is never
            // called: call it once the view's animation is over, as a drawn frame would.
            for (int c = 0; c < activity.screenSwitcher.getChildCount(); c++) {
                BaseSurveyView shown = (BaseSurveyView) activity.screenSwitcher.getChildAt(c);
                if (shown.animatingIntoView && (shown.getAnimation() == null || shown.getAnimation().hasEnded())) {
                    shown.onAnimationEnd();
                }
            }
            if (!activity.loadingState.active && !activity.surveyBusy) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("survey activity stayed busy: task " + activity.loadingState.active + ", busy "
                + activity.surveyBusy + ", controller " + activity.surveyController + ", view " + activity.screenSwitcher.getCurrentView());
    }

    void next() {
        activity.header.nextButton.performClick();
        settle();
    }

    void back() {
        activity.header.backButton.performClick();
        settle();
    }

    /** The screen shown now. */
    @SuppressWarnings("unchecked")
    <T extends BaseSurveyScreen> T screen(Class<T> type) {
        View found = find((View) activity.screenSwitcher.getCurrentView(), type);
        if (found == null) {
            View f = find((View) activity.screenSwitcher.getCurrentView(), BaseSurveyScreen.class);
            throw new AssertionError("no " + type.getSimpleName() + " on screen, but " + f
                    + (f instanceof BaseSurveyScreen ? " " + ((BaseSurveyScreen) f).primaryTextView.getText() : ""));
        }
        return (T) found;
    }

    public static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The values stored through WorkSpecDao for the screen's answer record (enabled rows only). */
    java.util.List<String> stored(BaseSurveyScreen screen) throws Exception {
        java.util.List<String> values = new java.util.ArrayList<>();
        if (screen.answerRecord == null) {
            return values;
        }
        for (app.survey.model.Attachment row : WorkSpecDao.queryUnsentResults(context, screen.answerRecord)) {
            if (row.enabled) {
                values.add(row.title);
            }
        }
        return values;
    }
}
