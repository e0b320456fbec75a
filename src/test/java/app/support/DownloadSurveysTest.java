package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.font.SurveyStore;
import app.survey.model.Question;
import com.teltaria.engine.surveyscreen.ScreenFactory;

/** Profile, then the survey downloads it asks for, from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadSurveysTest {
    private StubServerFixture fx;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        fx = new StubServerFixture();
    }

    @After
    public void tearDown() {
        fx.stop();
    }

    private Set<Long> installedServerIds() throws Exception {
        Set<Long> ids = new HashSet<>();
        for (Question survey : SurveyStore.loadAllSurveys(fx.context)) {
            ids.add(survey.serverId);
        }
        return ids;
    }

    private void registerAndDownload(int profile) throws Exception {
        fx.useProfile(profile);
        fx.register("Dl");
        StubServerFixture.Outcome outcome = StubServerFixture.run(new DownloadSurveysTask(fx.context));
        assertEquals(outcome.toString(), "success", outcome.kind);
        Set<Long> ids = installedServerIds();
        assertTrue(ids.toString(), ids.contains(1L) && ids.contains(2L));
    }

    @Test
    public void webApiProfileInstallsEveryServedSurvey() throws Exception {
        registerAndDownload(0);
    }

    @Test
    public void servicesV5ProfileInstallsEveryServedSurvey() throws Exception {
        registerAndDownload(1);
    }

    @Test
    public void anUnregisteredDeviceGetsTheDemoSurvey() throws Exception {
        StubServerFixture.Outcome outcome = StubServerFixture.run(new DownloadSurveysTask(fx.context));
        assertEquals(outcome.toString(), "success", outcome.kind);
        assertTrue(SurveyStore.loadAllSurveys(fx.context).length > 0);
    }

    /**
     * A survey whose select answers have images and custom identifiers and whose two media screens
     * hold their links in the screen text, one of them with an information image: the server is
     * asked for each file.
     */
    @Test
    public void answerImagesAndScreenMediaAreFetchedFromTheServer() throws Exception {
        fx.stop();
        File dir = folder.newFolder();
        fx = new StubServerFixture(dir);
        String files = fx.server.getBaseUrl() + "/files/";
        String text = new String(getClass().getResourceAsStream("/stubmedia/41-apiv2.json").readAllBytes(),
                StandardCharsets.UTF_8);
        Files.write(new File(dir, "41-apiv2.json").toPath(), text.replace("{files}", files).getBytes(StandardCharsets.UTF_8));
        String[] served = {"red.png", "blue.png", "logo.png", "clip.mp4", "talk.mp3"};
        for (String name : served) {
            Files.write(new File(dir, name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        fx.useProfile(0);
        fx.register("Media");
        StubServerFixture.Outcome outcome = StubServerFixture.run(new DownloadSurveysTask(fx.context));
        assertEquals(outcome.toString(), "success", outcome.kind);
        Question survey = SurveyStore.loadAllSurveys(fx.context)[0];
        assertEquals(41L, survey.recordId);
        for (String name : served) {
            assertNotNull(name, ScreenFactory.findResource(fx.context, files + name, survey));
        }
    }
}
