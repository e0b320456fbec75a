package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.teltaria.engine.net.service.model.json.ApiV2JsonSurvey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.survey.data.ScreenWrapper;
import app.survey.data.SurveyWrapper;

/**
 * Linked drop-downs (LinkedDropDownScreen). Their items come with the screen's JSON text, which the
 * v2 API's survey carries (the WebV5 survey has no such field), so the survey is given in that form.
 */
@RunWith(RobolectricTestRunner.class)
public class DropDownScreenTest {

    private static final String ITEMS = "[{value:'Europe',items:[{value:'France',items:[{value:'Paris'}]},"
            + "{value:'Italy',items:[]}]},{value:'Asia',items:[{value:'Japan'}]}]";

    private static String info(long id, long next, String text) {
        return "{id:" + id + ",nextScreenId:" + next + ",questionNumber:0,screenType:'information',text:'" + text
                + "',instructionText:'',shortName:'',options:{},questions:[],answers:[],screens:[]}";
    }

    private static ScreenHost host() throws Exception {
        ApiV2JsonSurvey.Json_ApiV2_SurveyModel model = new Gson().fromJson("{id:77,version:1,name:'Screens',"
                + "language:'en',publishedDate:'2000-01-01T00:00:00Z',screenIdFirst:1,options:{SurveyLanguage:'en'},"
                + "screens:[" + info(1, 2, "Start") + ",{id:2,nextScreenId:3,questionNumber:1,screenType:'dropdown',"
                + "text:'Where?',instructionText:'',shortName:'',options:{MinAnswers:'1'},questions:[],answers:["
                + "{id:51,text:'Continent',order:1},{id:52,text:'Country',order:2},{id:53,text:'City',order:3}],"
                + "screens:[]}," + info(3, 0, "Finish") + "],selectListsLegacy:[],rules:[]}",
                ApiV2JsonSurvey.Json_ApiV2_SurveyModel.class);
        model.screens.get(1).jsonText = ITEMS;
        SurveyWrapper survey = new SurveyWrapper();
        survey.survey = model;
        survey.screens = ScreenWrapper.wrapScreens(model.screens);
        survey.questions = new ArrayList();
        survey.rootScreens = new ArrayList();
        return new ScreenHost(survey);
    }

    private static List<String> sorted(List<String> values) {
        Collections.sort(values);
        return values;
    }

    /** Opens the row's overlay, as a tap on its label does. */
    private static void open(ScreenHost host, LinkedDropDownScreen screen, int row) {
        screen.rows.get(row).label.performClick();
        host.settle();
    }

    /** Confirms the overlay's input, as a tap on its button does. */
    private static void confirm(ScreenHost host, LinkedDropDownScreen screen) {
        assertTrue(screen.overlayButton.isEnabled());
        screen.overlayButton.performClick();
        host.settle();
    }

    @Test
    public void chainEndingInALeafIsStoredAndShownAgain() throws Exception {
        ScreenHost host = host();
        LinkedDropDownScreen screen = host.screen(LinkedDropDownScreen.class);
        open(host, screen, 0);
        // A tap on the list's first item, Europe.
        screen.overlayList.performItemClick(null, 0, 0);
        confirm(host, screen);
        open(host, screen, 1);
        // Typed instead of picked: Italy, which has no cities, so the City row may stay empty.
        screen.overlayInput.setText("italy");
        confirm(host, screen);
        assertTrue(host.activity.header.nextButton.isEnabled());
        host.next();
        host.screen(ResultScreen.class);
        host.back();
        screen = host.screen(LinkedDropDownScreen.class);
        assertEquals("Europe", screen.rows.get(0).input.getText().toString());
        assertEquals("Italy", screen.rows.get(1).input.getText().toString());
        assertEquals("", screen.rows.get(2).input.getText().toString());
        assertEquals(Arrays.asList("Europe", "Italy"), sorted(host.stored(screen)));
    }

    @Test
    public void unfinishedRequiredChainIsRefused() throws Exception {
        ScreenHost host = host();
        LinkedDropDownScreen screen = host.screen(LinkedDropDownScreen.class);
        open(host, screen, 0);
        screen.overlayList.performItemClick(null, 0, 0);
        confirm(host, screen);
        // Europe has countries, so one of them must be chosen too.
        host.next();
        screen = host.screen(LinkedDropDownScreen.class);
        assertFalse(host.activity.header.nextButton.isEnabled());
        assertTrue(host.stored(screen).isEmpty());
    }
}
