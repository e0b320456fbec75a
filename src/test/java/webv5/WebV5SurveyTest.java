package webv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.font.BaselineStore;
import app.support.DefaultCallbacks;
import app.survey.SurveyUtils;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.job.ProfileJobs;
import app.survey.model.ImageMetadata;
import app.survey.model.Question;
import app.survey.model.Question2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SurveyServer;

/**
 * A survey in the ServicesV5 three-call form (GetSurvey, GetSurveyFlow, GetSurveyTheme) whose flow
 * branches on an answer, fetched over HTTP and saved: the transitions become each screen's next
 * screen and each answer's flow-to screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebV5SurveyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SurveyServer server;

    @Before
    @After
    public void freshDatabase() {
        if (SurveyDatabaseHelper.instance != null) SurveyDatabaseHelper.instance.close();
        SurveyDatabaseHelper.instance = null;
    }

    @Before
    public void startServer() throws Exception {
        write("5-survey.json", "{\"d\":{\"SurveyId\":5,\"SurveyVersion\":2,\"SurveyName\":\"Branching\",\"IsPublished\":true,\"Attributes\":[]}}");
        write("5-surveytheme.json", "{\"d\":{\"ThemeClasses\":[]}}");
        write("5-surveyflow.json", "{\"d\":{\"ScreenIdFirst\":1,\"Screens\":["
                + screen(1, "select", "{\"AnswerId\":11,\"AnswerText\":\"Yes\",\"AnswerOrder\":1},{\"AnswerId\":12,\"AnswerText\":\"No\",\"AnswerOrder\":2}")
                + "," + screen(2, "text", "") + "," + screen(3, "information", "") + "],\"Transitions\":["
                + "{\"ScreenIdFrom\":1,\"ScreenIdTo\":3,\"Nodes\":[{\"NodeTypeRefCode\":\"value\",\"NodeValue\":11}]},"
                + "{\"ScreenIdFrom\":1,\"ScreenIdTo\":2,\"Nodes\":[{\"NodeTypeRefCode\":\"default\",\"NodeValue\":0}]},"
                + "{\"ScreenIdFrom\":2,\"ScreenIdTo\":3,\"Nodes\":[{\"NodeTypeRefCode\":\"default\",\"NodeValue\":0}]}],"
                + "\"SelectLists\":[]}}");
        server = new SurveyServer().start(0, "1234", folder.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String screen(long id, String type, String answers) {
        return "{\"ScreenId\":" + id + ",\"ScreenIdNext\":0,\"ScreenText\":\"Screen " + id + "\",\"ScreenTypeRefCode\":\"" + type
                + "\",\"QuestionNumber\":" + id + ",\"Questions\":[],\"Answers\":[" + answers + "],\"Attributes\":[]}";
    }

    private void write(String name, String json) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void transitionsGiveTheNextScreenAndTheAnswersBranch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BaselineStore client = BaselineStore.createTask(server.getBaseUrl() + "/ServicesV5", 1);
        Question survey = SurveyUtils.saveSurvey(context, client.createEntry(5, "device-1", "Android", new DefaultCallbacks()));

        assertEquals("Branching", survey.code);
        assertEquals(1, survey.position);
        Question2[] screens = SurveyAlarmScheduler.loadResultsBySurvey(context, survey);
        assertEquals(3, screens.length);
        assertEquals(Long.valueOf(2), screens[0].parentId);
        assertEquals(Long.valueOf(3), screens[1].parentId);
        assertNull(screens[2].parentId);
        ImageMetadata[] answers = ProfileJobs.loadSurveyAssets(context, screens[0]);
        assertEquals(2, answers.length);
        assertEquals("Yes", answers[0].key);
        assertEquals(Long.valueOf(3), answers[0].imageId);
        assertNull(answers[1].imageId);
    }
}
