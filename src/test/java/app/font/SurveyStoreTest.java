package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.survey.SurveyUtils;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.db.DeviceConfig;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.model.Question;
import survey3.SurveyLoader;

@RunWith(RobolectricTestRunner.class)
public class SurveyStoreTest {

    private Context context;
    private long demoId;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SurveyDatabaseHelper.instance = null;
        demoId = context.getResources().getInteger(com.teltaria.engine.R.integer.demoSurveyId);
    }

    @After
    public void tearDown() {
        if (SurveyDatabaseHelper.instance != null) SurveyDatabaseHelper.instance.close();
        SurveyDatabaseHelper.instance = null;
    }

    @Test
    public void demoSurveyIsStoredFoundListedAndDeletedWithItsParts() throws Exception {
        Question saved = SurveyLoader.loadSurvey(context, true);
        DeviceConfig found = SurveyStore.findSurvey(context, demoId);
        assertNotNull(found);
        assertEquals(saved.serverId, found.serverId);
        assertTrue(SurveyAlarmScheduler.loadResultsBySurvey(context, found).length > 0);
        assertTrue(SurveyUtils.loadAnswers(context, found).length >= 0);

        // Loading it again replaces the stored copy.
        SurveyLoader.loadSurvey(context, true);
        assertEquals(1, SurveyStore.loadAllSurveys(context).length);
        Cursor list = SurveyStore.querySurveyList(context, null, "SurveyName");
        assertEquals(1, list.getCount());
        list.moveToFirst();
        assertEquals(demoId, list.getLong(list.getColumnIndexOrThrow("SurveyId")));
        list.close();

        found = SurveyStore.findSurvey(context, demoId);
        SurveyStore.deleteSurveyCascade(context, found);
        assertNull(SurveyStore.findSurvey(context, demoId));
        assertEquals(0, SurveyAlarmScheduler.loadResultsBySurvey(context, found).length);
        assertEquals(0, SurveyStore.loadAllSurveys(context).length);
    }

    @Test
    public void updateAndDeleteTouchOnlyTheNamedVersion() throws Exception {
        SurveyLoader.loadSurvey(context, true);
        DeviceConfig first = SurveyStore.findSurvey(context, demoId);
        DeviceConfig second = SurveyStore.findSurvey(context, demoId);
        second.sortOrder = first.sortOrder + 1;
        SurveyStore.insertSurvey(context, second);
        assertFalse(first.serverId.equals(second.serverId));
        assertEquals(2, SurveyStore.loadAllSurveys(context).length);

        second.code = "Renamed";
        SurveyStore.updateSurvey(context, second);
        boolean renamed = false;
        for (Question q : SurveyStore.loadAllSurveys(context)) {
            if (q.serverId.equals(second.serverId)) renamed = "Renamed".equals(q.code);
            else assertFalse("Renamed".equals(q.code));
        }
        assertTrue(renamed);

        SurveyStore.deleteSurveyVersion(context, demoId, second.sortOrder);
        Question[] left = SurveyStore.loadAllSurveys(context);
        assertEquals(1, left.length);
        assertEquals(first.serverId, left[0].serverId);

        // Version 0 removes every version.
        SurveyStore.insertSurvey(context, second);
        assertTrue(SurveyStore.deleteSurveyById(context, demoId));
        assertEquals(0, SurveyStore.loadAllSurveys(context).length);
        assertFalse(SurveyStore.deleteSurveyById(context, demoId));
    }
}
