package surveyresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.teltaria.engine.surveyscreen.ScreenHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dispatch.SurveyViewController;
import app.survey.db.ApiV2SurveyHost;
import app.survey.export.SurveyEngine;
import app.survey.model.Question;
import app.view.SurveyHelper;
import survey3.SurveyLoader;

/**
 * The lists in SurveyActivity's drawer: the saved results of a survey whose results are reviewable, with a
 * result's view, and the available surveys, when the quick survey switch is on.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedResultsTest {
    private static final String SURVEY = "{\"id\":8,\"version\":1,\"name\":\"Colours\",\"language\":\"en\","
            + "\"screenIdFirst\":20,\"options\":{\"EnableReviewableResults\":\"true\"},\"screens\":["
            + "{\"id\":20,\"screenType\":\"information\",\"text\":\"Start\",\"options\":{},\"nextScreenId\":21},"
            + "{\"id\":21,\"screenType\":\"select\",\"text\":\"Colour?\",\"questionNumber\":1,\"nextScreenId\":22,"
            + "\"options\":{\"MinAnswers\":\"1\",\"MaxAnswers\":\"1\"},"
            + "\"answers\":[{\"id\":5,\"text\":\"Red\",\"order\":1},{\"id\":6,\"text\":\"Blue\",\"order\":2}]},"
            + "{\"id\":22,\"screenType\":\"information\",\"text\":\"Finish\",\"options\":{}}]}";

    private ApiV2SurveyHost host;

    @Before
    public void setUp() throws Exception {
        host = new ApiV2SurveyHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void finishedResultIsListedAndOpensWithItsAnswers() throws Exception {
        host.run(SURVEY);
        SavedSurveyListView list = host.activity.drawerController.resultsView;
        assertEquals(1, list.table.getChildCount());
        host.click("Blue");
        host.next();
        host.shows("Finish");
        host.next();

        // Opening the drawer by its handle reloads the results list.
        SurveyViewController drawer = host.activity.drawerController;
        drawer.drawer.handle.performClick();
        ScreenHost.settle(host.activity);
        assertEquals(2, list.table.getChildCount());

        list.table.getChildAt(1).performClick();
        SurveyResultView view = list.resultView;
        for (int i = 0; i < 100 && view.progressView.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String html = shadowOf(view.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Blue"));
    }

    @Test
    public void surveyPickedFromTheAvailableListBecomesTheCurrentSurvey() throws Exception {
        SurveyEngine.getInstance(host.app);
        Question demo = SurveyLoader.loadSurvey(host.app, true);
        // As the administration page's switch sets it.
        SurveyHelper.setShowQuickSurveySwitch(host.app, true);
        host.run(SURVEY);
        AvailableSurveyListView list = host.activity.drawerController.surveyView;
        View demoRow = null;
        for (int i = 0; i < list.table.getChildCount(); i++) {
            Object tag = list.table.getChildAt(i).getTag();
            if (tag instanceof Question && ((Question) tag).recordId == demo.recordId) demoRow = list.table.getChildAt(i);
        }
        assertNotNull("demo survey not listed", demoRow);
        demoRow.performClick();
        ScreenHost.settle(host.activity);
        assertEquals(demo.recordId, SurveyHelper.getCurrentSurveyId());
        host.shows("Welcome to the demo survey.");
    }
}
