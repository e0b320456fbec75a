package app.survey.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import app.survey.alarm.SurveyAlarmManager;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.alarm.WorkRequestBuilder;

/**
 * A Web API (v2) survey with rules, run in SurveyActivity: a selection (SurveyHelper.updateSelection)
 * and a numeric text answer (SurveyDatabase.updateConditions) set the stored condition values that
 * the rules read when the flow picks the next screen; finishing it inside its alarm window counts
 * the result in the alarm preferences ("dsalarm-pref") that the alarm scheduling reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyConditionsTest {
    // Start (skipped), "Adult?" select, "Age" numeric text, "Welcome" and "Finish" information screens.
    // Rule 60 hides "Age" when "No" is selected; rule 61 shows "Welcome" only for an age above 17.
    private static final String SURVEY = "{\"id\":8,\"version\":1,\"name\":\"Conditions\",\"language\":\"en\","
            + "\"screenIdFirst\":20,\"surveyData\":%s,\"options\":{},\"screens\":["
            + "{\"id\":20,\"screenType\":\"information\",\"text\":\"Start\",\"options\":{},\"nextScreenId\":21},"
            + "{\"id\":21,\"screenType\":\"select\",\"text\":\"Adult?\",\"questionNumber\":1,\"nextScreenId\":22,"
            + "\"options\":{\"MinAnswers\":\"1\",\"MaxAnswers\":\"1\"},"
            + "\"answers\":[{\"id\":5,\"text\":\"Yes\",\"order\":1},{\"id\":6,\"text\":\"No\",\"order\":2}]},"
            + "{\"id\":22,\"screenType\":\"text\",\"text\":\"Age\",\"questionNumber\":2,\"nextScreenId\":23,"
            + "\"options\":{\"KeyboardType\":\"Numeric\",\"MinAnswers\":\"1\"}},"
            + "{\"id\":23,\"screenType\":\"information\",\"text\":\"Welcome\",\"options\":{},\"nextScreenId\":24},"
            + "{\"id\":24,\"screenType\":\"information\",\"text\":\"Finish\",\"options\":{}}],\"rules\":["
            + "{\"id\":60,\"screenId\":22,\"ruleActionTypeId\":2,\"order\":1,\"conditionSet\":{\"id\":300,\"ruleOperatorId\":2,"
            + "\"conditions\":[{\"id\":3000,\"screenId\":21,\"answerId\":6,\"ruleComparatorId\":4,\"negate\":false}]}},"
            + "{\"id\":61,\"screenId\":23,\"ruleActionTypeId\":1,\"order\":2,\"conditionSet\":{\"id\":301,\"ruleOperatorId\":2,"
            + "\"conditions\":[{\"id\":3001,\"screenId\":22,\"ruleComparatorId\":2,\"value\":\"17\",\"negate\":false}]}}]}";

    private ApiV2SurveyHost host;

    @Before
    public void setUp() throws Exception {
        host = new ApiV2SurveyHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void selectedAnswerHidesTheScreenItsRuleNamesAndDeselectingShowsItAgain() throws Exception {
        host.run(String.format(SURVEY, "null"));
        host.click("No");
        host.next();
        // "Age" is hidden by "No", and "Welcome" with it, having no age above 17.
        host.shows("Finish");
        host.back();
        host.shows("Adult?");
        host.click("Yes");
        host.next();
        host.shows("Age");
    }

    @Test
    public void numericAnswerIsComparedAsANumberByTheRuleOnTheNextScreen() throws Exception {
        host.run(String.format(SURVEY, "null"));
        host.click("Yes");
        host.next();
        // As text "9" sorts after "17"; as a number it is not above it.
        host.type("9");
        host.next();
        host.shows("Finish");
        host.back();
        host.shows("Age");
        host.type("21");
        host.next();
        host.shows("Welcome");
    }

    @Test
    public void surveyFinishedInsideItsAlarmWindowFillsTheWindow() throws Exception {
        WorkRequestBuilder.instance = null;
        SurveyAlarmManager.instance = null;
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(System.currentTimeMillis() - 10 * 60000L);
        last.set(Calendar.SECOND, 0);
        last.set(Calendar.MILLISECOND, 0);
        String alarms = "{\"alarms\":[{\"id\":7,\"alarm\":{\"cron\":\"" + last.get(Calendar.MINUTE) + " "
                + last.get(Calendar.HOUR_OF_DAY) + " * * *\",\"title\":\"Diary\",\"message\":\"Time for your diary\","
                + "\"reminder\":{\"count\":2,\"delay\":30,\"acceptText\":\"Open\"}},"
                + "\"window\":{\"openOffset\":0,\"duration\":120,\"responses\":{\"limit\":1}}}]}";
        host.run(String.format(SURVEY, new Gson().toJson(alarms)));
        host.click("No");
        host.next();
        host.shows("Finish");
        host.next();

        // The one result the window allows is in, so no reminder comes: the next alarm is tomorrow's.
        SurveyAlarmScheduler.refreshAlarms(host.app);
        List<Long> surveyAlarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(host.app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.getType() == AlarmManager.RTC_WAKEUP) surveyAlarms.add(alarm.getTriggerAtMs());
        }
        last.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(Collections.singletonList(last.getTimeInMillis()), surveyAlarms);
    }
}
