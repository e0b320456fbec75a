package survey3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.font.SurveyStore;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.db.DeviceConfig;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.model.CompletionState;
import app.survey.model.Question2;
import app.survey.model.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bundled web demo survey (assets/demosurvey/2-*.json, the WebV5 three-file form) as SurveyLoader stores it. */
@RunWith(RobolectricTestRunner.class)
public class SurveyLoaderTest {

    @Before
    @After
    public void freshDatabase() {
        if (SurveyDatabaseHelper.instance != null) SurveyDatabaseHelper.instance.close();
        SurveyDatabaseHelper.instance = null;
    }

    /** Screen id, type, text, instruction, question number and the screen the flow goes to next. */
    private static List<String> describe(Question2[] screens) {
        List<String> rows = new ArrayList<>();
        for (Question2 s : screens) {
            rows.add(s.surveyId + " " + s.typeName + " " + s.title + " | " + s.description + " #" + s.sectionId + " -> " + s.parentId);
        }
        return rows;
    }

    @Test
    public void webDemoSurveyIsStoredAsItsFilesDescribeIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Question survey = SurveyLoader.loadSurvey(context, false);

        DeviceConfig stored = SurveyStore.findSurvey(context, 2);
        assertEquals("Demo survey", stored.code);
        assertEquals(CompletionState.Available, stored.state);
        assertEquals(1, stored.position);      // first screen
        assertEquals(1, stored.sortOrder);     // version
        assertTrue(stored.readOnly);           // published
        assertTrue(stored.visible);            // the WebV5 form is legacy
        assertEquals(Arrays.asList(
                "1 information Welcome to the demo survey. | Tap Start to begin. #0 -> 2",
                "2 select How did you hear about us? | Choose one answer. #1 -> 3",
                "3 text What is your first name? | Type your answer. #2 -> 4",
                "4 scale How much did you enjoy this survey? | Move the slider. #3 -> 5",
                "5 information Thank you for taking the demo survey. | Tap Finish to save your answers. #0 -> null"),
                describe(SurveyAlarmScheduler.loadResultsBySurvey(context, survey)));
    }
}
