package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.font.SurveyStore;
import app.survey.model.Question;

/** Profile, then the survey downloads it asks for, from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadSurveysTest {
    private StubServerFixture fx;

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
}
