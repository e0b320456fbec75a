package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.teltaria.engine.R;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.survey.model.SurveyResponse;
import stubs.server.SurveyServer;

/** E-mail a result and fetch its PDF report through the Web API's store-result call. */
@RunWith(RobolectricTestRunner.class)
public class ResultReportTasksTest {
    private StubServerFixture fx;
    private SurveyResponse result;

    @Before
    public void setUp() throws Exception {
        fx = new StubServerFixture();
        fx.register("Reporter");
        result = fx.storeFinishedResult();
    }

    @After
    public void tearDown() {
        fx.stop();
    }

    @Test
    public void emailResultIsStoredByTheServer() throws Exception {
        StubServerFixture.Outcome outcome = StubServerFixture.run(new EmailResultTask(fx.context, result));

        assertEquals(outcome.toString(), "success", outcome.kind);
        SurveyServer.ReceivedResult received = fx.server.getResults().get(0);
        assertTrue(received.route, received.route.matches("/api/v2/survey/\\d+/result"));
    }

    @Test
    public void pdfReportIsDownloadedAndCanBeShared() throws Exception {
        PdfReportTask task = new PdfReportTask(fx.context, result);
        StubServerFixture.Outcome outcome = StubServerFixture.run(task);

        assertEquals(outcome.toString(), "success", outcome.kind);
        assertEquals(fx.server.getResults().get(0).pdfUrl, task.pdfUrl);
        byte[] pdf = Files.readAllBytes(task.pdfFile.toPath());
        assertEquals("%PDF", new String(pdf, 0, 4, "US-ASCII"));
        // The share callback hands the file out through the app's FileProvider.
        Uri uri = FileProvider.getUriForFile(fx.context, fx.context.getString(R.string.file_provider_authority), task.pdfFile);
        assertNotNull(uri);
    }
}
