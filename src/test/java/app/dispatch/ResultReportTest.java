package app.dispatch;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.SurveyEngine;
import app.survey.model.AnswerRecord;
import app.survey.model.SurveyResponse;

import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settings.Holder;

import survey3.SurveyLoader;
import work.runtime.WorkSpecDao;

/** The result page built from the assets' HTML fragments for a stored result of the demo survey. */
@RunWith(RobolectricTestRunner.class)
public class ResultReportTest {

    @Before
    @After
    public void freshDatabase() {
        if (SurveyDatabaseHelper.instance != null) SurveyDatabaseHelper.instance.close();
        SurveyDatabaseHelper.instance = null;
    }

    @Test
    public void resultPageShowsTheSurveyAndTheAnsweredScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SurveyEngine.instance = null;
        Holder.reset();
        SurveyEngine.getInstance(context);
        app.survey.SurveyUtils.setDeviceName(context, "Tablet 7");
        SurveyLoader.loadSurvey(context, true);
        SurveyResponse response = new SurveyResponse(1, 1, "session", "device-1");
        WorkSpecDao.insertWorkSpec(context, response);
        // Screen 3 of the demo survey asks for a first name.
        AnswerRecord record = new AnswerRecord(response.serverId, 3, new Timestamp(0), true, null, "", "", "", "", null);
        survey.SurveyUtils.insertRow(context, record);
        WorkSpecDao.insertAnswer(context, record, null, null, true, "Alice 100%");

        String html = ResultReport.buildHtml(context, response);

        assertTrue(html, html.startsWith("<!DOCTYPE html>"));
        assertTrue(html, html.contains("<title>Demo survey</title>"));
        assertTrue(html, html.contains("<h1>Demo survey</h1>"));
        assertTrue(html, html.contains("<td>Tablet 7</td>"));
        assertTrue(html, html.contains("What is your first name?"));
        assertTrue(html, html.contains("Alice 100&#37;"));
    }
}
