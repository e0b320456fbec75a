package app.survey.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import app.font.BaselineStore;
import app.font.SurveyStore;
import app.support.DefaultCallbacks;
import app.survey.SurveyUtils;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.db.DeviceConfig;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.job.ProfileJobs;
import app.survey.model.ImageMetadata;
import app.survey.model.Question;
import app.survey.model.Question2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SurveyServer;
import survey3.SurveyLoader;

/** A survey fetched over HTTP in the Web API (v2) form, survey/{id}, and saved into the database. */
@RunWith(RobolectricTestRunner.class)
public class SurveyApiClientTest {
    private SurveyServer server;

    @Before
    @After
    public void freshDatabase() {
        if (SurveyDatabaseHelper.instance != null) SurveyDatabaseHelper.instance.close();
        SurveyDatabaseHelper.instance = null;
    }

    @Before
    public void startServer() throws Exception {
        server = new SurveyServer().start(0, "1234", new File("src/main/assets/demosurvey"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void apiV2FormStoresTheSameSurveyAsTheWebV5Form() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BaselineStore client = BaselineStore.createTask(server.getBaseUrl() + "/api/v2", 2);
        Question apiV2 = SurveyUtils.saveSurvey(context, client.createEntry(1, "device-1", null, new DefaultCallbacks()));
        // Survey 2 is the same survey under another id, read from the bundled WebV5 files.
        Question webV5 = SurveyLoader.loadSurvey(context, false);

        DeviceConfig stored = SurveyStore.findSurvey(context, 1);
        assertEquals("Demo survey", stored.code);
        assertEquals(1, stored.position);
        assertFalse(stored.visible);           // not legacy
        assertEquals(describe(context, webV5), describe(context, apiV2));
    }

    /** Per screen: id, type, text, instruction, question number, next screen, then its answers. */
    private static List<String> describe(Context context, Question survey) throws Exception {
        List<String> rows = new ArrayList<>();
        for (Question2 s : SurveyAlarmScheduler.loadResultsBySurvey(context, survey)) {
            StringBuilder row = new StringBuilder(s.surveyId + " " + s.typeName + " " + s.title + " | " + s.description
                    + " #" + s.sectionId + " -> " + s.parentId);
            for (ImageMetadata answer : ProfileJobs.loadSurveyAssets(context, s)) {
                row.append(" [").append(answer.recordId).append(' ').append(answer.order).append(' ').append(answer.key).append(']');
            }
            rows.add(row.toString());
        }
        return rows;
    }
}
