package app.diagnostics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.SurveyEngine;
import logging.LogSession;
import settings.Holder;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsLoggerTest {

    @Before
    public void setUp() {
        // A session an earlier test class left open would keep its own log file.
        DiagnosticsLogger.stopFileLogging();
        SurveyDatabaseHelper.instance = null;
        SurveyEngine.instance = null;
        SurveyEngine.sessionCount = 0;
        Holder.reset();
    }

    @After
    public void tearDown() {
        DiagnosticsLogger.stopFileLogging();
        if (SurveyDatabaseHelper.instance != null) SurveyDatabaseHelper.instance.close();
        SurveyDatabaseHelper.instance = null;
        SurveyEngine.instance = null;
        SurveyEngine.sessionCount = 0;
        Holder.reset();
    }

    @Test
    public void sessionLogsToApplicationLogFileUntilItEnds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurveyEngine.startSession(activity);
        assertTrue(DiagnosticsLogger.isLoggingActive());
        DiagnosticsLogger.logInfo(DiagnosticsLoggerTest.class, "marker while logging");

        SurveyEngine.endSession(activity);
        assertFalse(DiagnosticsLogger.isLoggingActive());
        DiagnosticsLogger.logInfo(DiagnosticsLoggerTest.class, "marker after the session");

        File log = new File(LogSession.getLogDirectory(activity), "application.log.0");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("marker while logging"));
        assertTrue(text.contains("Application session ended."));
        assertFalse(text.contains("marker after the session"));
    }
}
