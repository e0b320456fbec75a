package survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.font.SurveyStore;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.db.DeviceConfig;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.model.AnswerRecord;
import app.survey.model.Question2;
import app.survey.model.SurveyResponse;
import survey3.SurveyLoader;
import work.runtime.WorkSpecDao;

@RunWith(RobolectricTestRunner.class)
public class SurveyUtilsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SurveyDatabaseHelper.instance = null;
    }

    @After
    public void tearDown() {
        if (SurveyDatabaseHelper.instance != null) SurveyDatabaseHelper.instance.close();
        SurveyDatabaseHelper.instance = null;
    }

    @Test
    public void resultAndAnswerAreStoredFoundCompletedAndDeletedTogether() throws Exception {
        SurveyLoader.loadSurvey(context, true);
        DeviceConfig survey = SurveyStore.findSurvey(context,
                context.getResources().getInteger(com.teltaria.engine.R.integer.demoSurveyId));
        Question2 question = SurveyAlarmScheduler.loadResultsBySurvey(context, survey)[0];

        // As SurveyFlowController.createOrResumeResult makes a result.
        SurveyResponse result = new SurveyResponse(survey.recordId, survey.sortOrder, survey.code,
                java.util.UUID.randomUUID().toString());
        WorkSpecDao.insertWorkSpec(context, result);
        assertNotNull(result.serverId);

        AnswerRecord answer = new AnswerRecord(result.serverId, question.surveyId, SurveyStore.currentTimestamp(),
                false, null, "Q1", "Question one", null, "ref", null);
        SurveyUtils.insertRow(context, answer);
        assertNotNull(answer.serverId);

        AnswerRecord found = SurveyUtils.findResponse(context, result, question, null);
        assertEquals(answer.serverId, found.serverId);
        assertNull(SurveyUtils.findResponse(context, result, question, 5L));
        // Only completed answers are loaded.
        assertEquals(0, SurveyUtils.loadSurveys(context, result).length);

        answer.complete = true;
        SurveyUtils.updateRow(context, answer);
        AnswerRecord[] complete = SurveyUtils.loadSurveys(context, result);
        assertEquals(1, complete.length);
        assertEquals("Question one", complete[0].title);

        assertTrue(WorkSpecDao.unscheduleWorkSpecs(context, result));
        assertNull(SurveyUtils.findResponse(context, result, question, null));
        assertFalse(WorkSpecDao.unscheduleWorkSpecs(context, result));
    }
}
