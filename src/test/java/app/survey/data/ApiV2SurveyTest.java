package app.survey.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.font.BaselineStore;
import app.font.SurveyStore;
import app.support.DefaultCallbacks;
import app.survey.SurveyUtils;
import app.survey.alarm.SurveyAlarm;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.MediaRow;
import app.survey.db.PhotoTable;
import app.survey.db.SurveyDatabase;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.SurveyFlowController;
import app.survey.model.Question;
import app.survey.model.SurveyResponse;
import app.survey.model.Tag;
import app.sync.SyncHelper;

import com.sun.net.httpserver.HttpServer;
import com.teltaria.engine.activity.SurveyActivity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A hand-built survey in the Web API (v2) form, served over HTTP, fetched with the app's client and
 * saved with SurveyUtils.saveSurvey: its select list, its rules and nested condition sets, as
 * SurveyFlowController.hasPendingVisibilityChange evaluates them through
 * FontFileUtil.queryConditionTree, and its alarm schedule (surveyData).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiV2SurveyTest {
    // Both rules hide a screen. Rule 50 (screen 11): OR over a plain SELECTED condition and a nested
    // AND set holding a negated one; rule 51 (screen 12): the same under AND. No answer has been
    // evaluated yet, so the plain condition is false and the negated one true.
    private static final String CONDITIONS = "\"conditions\":[{\"id\":1000,\"screenId\":10,\"answerId\":5,\"ruleComparatorId\":4,\"negate\":false}],"
            + "\"conditionSets\":[{\"id\":%d,\"ruleOperatorId\":1,\"conditions\":[{\"id\":%d,\"screenId\":10,\"answerId\":6,\"ruleComparatorId\":4,\"negate\":true}]}]";
    private static final String SURVEY = "{\"id\":7,\"version\":3,\"name\":\"Rules\",\"language\":\"en\",\"screenIdFirst\":10,"
            + "\"surveyData\":\"{\\\"alarms\\\":[{\\\"id\\\":3,\\\"alarm\\\":{\\\"cron\\\":\\\"0 9 * * *\\\",\\\"title\\\":\\\"Daily\\\"},"
            + "\\\"window\\\":{\\\"openOffset\\\":5,\\\"duration\\\":60,\\\"responses\\\":{\\\"limit\\\":2}}}]}\","
            + "\"options\":{},\"screens\":[],\"selectListsLegacy\":[{\"id\":30,\"version\":4,\"name\":\"Colours\","
            + "\"items\":[{\"name\":\" Red \"},{\"name\":\"Blue\\n\"}]}],\"rules\":["
            + "{\"id\":50,\"screenId\":11,\"ruleActionTypeId\":2,\"order\":1,\"conditionSet\":{\"id\":100,\"ruleOperatorId\":2,"
            + String.format(CONDITIONS, 101, 1001) + "}},"
            + "{\"id\":51,\"screenId\":12,\"ruleActionTypeId\":2,\"order\":2,\"conditionSet\":{\"id\":200,\"ruleOperatorId\":1,"
            + String.format(CONDITIONS, 201, 2001) + "}}]}";

    private HttpServer http;

    @Before
    @After
    public void freshDatabase() {
        if (SurveyDatabaseHelper.instance != null) SurveyDatabaseHelper.instance.close();
        SurveyDatabaseHelper.instance = null;
    }

    @Before
    public void serveSurvey() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/v2/survey/7", ex -> {
            byte[] body = SURVEY.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
    }

    @After
    public void stop() {
        http.stop(0);
    }

    private Question fetchAndSave(Context context) throws Exception {
        BaselineStore client = BaselineStore.createTask("http://127.0.0.1:" + http.getAddress().getPort() + "/api/v2", 2);
        return SurveyUtils.saveSurvey(context, client.createEntry(7, "device-1", null, new DefaultCallbacks()));
    }

    @Test
    public void nestedConditionSetsDecideWhichScreensAreHidden() throws Exception {
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class).get();
        Question survey = fetchAndSave(activity);

        SurveyResponse result = new SurveyResponse(7, survey.serverId, "session", "device-1");
        result.serverId = 1L;
        assertTrue(SurveyFlowController.hasPendingVisibilityChange(activity, survey.serverId, result, 11, null));
        assertFalse(SurveyFlowController.hasPendingVisibilityChange(activity, survey.serverId, result, 12, null));
        assertFalse(SurveyFlowController.hasPendingVisibilityChange(activity, survey.serverId, result, 13, null));
    }

    @Test
    public void alarmScheduleIsReadFromTheSavedSurvey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        fetchAndSave(context);

        SurveyAlarm alarm = SurveyStore.findLocation(context, 7, 3);
        assertEquals("0 9 * * *", alarm.cron);
        assertEquals(60, alarm.windowDuration);
        assertEquals(2, alarm.resultLimit);
    }

    @Test
    public void selectListIsStoredWithItsItemsTrimmed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Question survey = fetchAndSave(context);

        MediaRow list = SyncHelper.loadRecord(context, survey, 30);
        assertEquals("Colours", list.label);
        assertEquals(4, list.position);
        Tag[] items = SurveyDatabase.readTags(SurveyDatabase.queryTable(context, "MHMEBVPUGX", PhotoTable.allColumns,
                SurveyDatabase.buildWhereClause(new WorkRequestBuilder[]{PhotoTable.secondColumn}),
                new String[]{String.valueOf(list.id)}, 0, "LGAKHDKVFX", false));
        assertEquals(2, items.length);
        assertEquals("Red", items[0].name);
        assertEquals("Blue", items[1].name);
    }
}
