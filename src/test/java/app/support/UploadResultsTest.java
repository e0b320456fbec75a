package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;

import java.io.File;

import app.dialog.CachedBitmap;
import app.survey.db.MediaMapper;
import app.survey.db.SurveyDatabase;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.model.SurveyResponse;
import settings.ChoiceItem;
import settings.Holder;
import work.runtime.WorkSpecDao;

/** Manual upload of stored results by the route the code picks for the active server profile. */
@RunWith(RobolectricTestRunner.class)
public class UploadResultsTest {
    private StubServerFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new StubServerFixture();
        fx.register("Uploader");
    }

    @After
    public void tearDown() {
        fx.stop();
    }

    private SurveyResponse storeResult() throws Exception {
        SurveyResponse result = fx.storeFinishedResult();
        assertEquals(1, WorkSpecDao.getEligibleWorkSpecs(fx.context).length);
        return result;
    }

    private ChoiceItem profile(int id) throws Exception {
        fx.useProfile(id);
        return ((ChoiceItem[]) Holder.getInstance().payload)[id];
    }

    private void uploadAndExpect(String route, SurveyResponse result) throws Exception {
        StubServerFixture.Outcome outcome = StubServerFixture.run(new ManualUploadTask(fx.context));
        assertEquals(outcome.toString(), "success", outcome.kind);
        assertEquals(1, fx.server.getResults().size());
        assertEquals(route, fx.server.getResults().get(0).route);
        // The result's own GUID travels with it, whatever the route.
        assertTrue(fx.server.getResults().get(0).body.contains(result.notes));
        assertEquals(0, WorkSpecDao.getEligibleWorkSpecs(fx.context).length);
    }

    @Test
    public void webApiProfileUploadsToDeviceResult() throws Exception {
        profile(0);
        uploadAndExpect("/api/v2/device/result", storeResult());
    }

    @Test
    public void servicesV5ProfileUploadsThroughUploadResults() throws Exception {
        profile(1).legacy = false;
        uploadAndExpect("/ServicesV5/UploadResults", storeResult());
    }

    @Test
    public void legacyProfilePostsThePubJson() throws Exception {
        profile(1);
        uploadAndExpect("/pub/1/results", storeResult());
    }

    @Test
    public void aResultWithItsOwnEndpointGoesToDsus() throws Exception {
        profile(0);
        SurveyResponse result = storeResult();
        result.hash = fx.server.getBaseUrl() + "/dsus";
        result.comment = "key-1";
        result.attempts = 1;
        WorkSpecDao.updateWorkSpec(fx.context, result);
        StubServerFixture.Outcome outcome = StubServerFixture.run(new ManualUploadTask(fx.context));
        assertEquals(outcome.toString(), "success", outcome.kind);
        assertEquals("/dsus/api/result", fx.server.getResults().get(0).route);
        assertTrue(fx.server.getResults().get(0).body.contains(result.notes));
        assertEquals(0, WorkSpecDao.getEligibleWorkSpecs(fx.context).length);
    }

    @Test
    public void aSentResultIsDeletedWithItsImageFile() throws Exception {
        profile(0);
        SurveyResponse result = storeResult();
        // An image answer stored as the signature screen stores one: its row, its media row and its file.
        CachedBitmap image = new CachedBitmap();
        image.saveBitmap(fx.context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        WorkSpecDao.saveAnswer(fx.context, result, survey.SurveyUtils.loadSurveys(fx.context, result)[0], true, image);
        File files = new File(SurveyDatabaseHelper.getResourceDirectory(fx.context), "zres");
        assertEquals(1, files.list().length);
        uploadAndExpect("/api/v2/device/result", result);
        assertEquals(0, files.list().length);
        assertEquals(0, SurveyDatabase.countRows(fx.context, MediaMapper.tableName, "*", null, null));
    }

    @Test
    public void aResultThatCannotBeSentIsKept() throws Exception {
        profile(0);
        storeResult();
        fx.stop();
        StubServerFixture.Outcome outcome = StubServerFixture.run(new ManualUploadTask(fx.context));
        assertEquals(outcome.toString(), "exception", outcome.kind);
        assertEquals(1, WorkSpecDao.getEligibleWorkSpecs(fx.context).length);
    }
}
