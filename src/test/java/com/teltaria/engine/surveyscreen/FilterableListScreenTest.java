package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.SurveyEngine;
import settings.Holder;

/** The type-ahead list: a text screen whose answers come from a select list (SelectListId). */
@RunWith(RobolectricTestRunner.class)
public class FilterableListScreenTest {

    private static final String LISTS = "[{Id:40,Version:1,Name:'Cities',Items:['Berlin','Bern','Rome','Bergamo']}]";

    private static String screen(int minAnswers) {
        return screen(minAnswers, "");
    }

    /** attributes: further attributes, each after a comma. */
    private static String screen(int minAnswers, String attributes) {
        return "ScreenTypeRefCode:'text',ScreenText:'Your city?',Attributes:["
                + "{AttributeRefCode:'SelectListId',AttributeValue:'40'},"
                + "{AttributeRefCode:'MinAnswers',AttributeValue:'" + minAnswers + "'}" + attributes + "]";
    }

    private static void type(FilterableListScreen screen, String text, int expectedCount) throws InterruptedException {
        type(screen, screen.textField, text, expectedCount);
    }

    /** Types into the field; the adapter's filter runs on its own thread and publishes on the main looper. */
    private static void type(FilterableListScreen screen, TextView field, String text, int expectedCount) throws InterruptedException {
        field.setText(text);
        for (int i = 0; i < 100 && screen.adapter.getCount() != expectedCount; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void typedTextFiltersTheListAndThePickedItemIsStoredAndShownAgain() throws Exception {
        ScreenHost host = new ScreenHost(screen(1), LISTS);
        FilterableListScreen screen = host.screen(FilterableListScreen.class);
        assertEquals(View.GONE, screen.listView.getVisibility());
        type(screen, "ber", 3);
        assertEquals(View.VISIBLE, screen.listView.getVisibility());
        assertEquals(Arrays.asList("Berlin", "Bern", "Bergamo"), screen.adapter.visibleItems);
        assertFalse(host.activity.header.nextButton.isEnabled());
        screen.listView.performItemClick(null, 1, 1);
        assertEquals("Bern", screen.textField.getText().toString());
        assertEquals(View.GONE, screen.listView.getVisibility());
        assertTrue(host.activity.header.nextButton.isEnabled());
        host.next();
        host.screen(ResultScreen.class);
        host.back();
        screen = host.screen(FilterableListScreen.class);
        assertEquals("Bern", screen.textField.getText().toString());
        assertEquals(Collections.singletonList("Bern"), host.stored(screen));
    }

    @Test
    public void emptyRequiredAnswerIsRefused() throws Exception {
        ScreenHost host = new ScreenHost(screen(1), LISTS);
        host.next();
        FilterableListScreen screen = host.screen(FilterableListScreen.class);
        assertFalse(host.activity.header.nextButton.isEnabled());
        assertTrue(host.stored(screen).isEmpty());
    }

    @Test
    public void typedTextMatchingNoItemIsRefusedAndTheExactItemIsTakenInItsOwnSpelling() throws Exception {
        ScreenHost host = new ScreenHost(screen(0), LISTS);
        FilterableListScreen screen = host.screen(FilterableListScreen.class);
        assertTrue(host.activity.header.nextButton.isEnabled());
        type(screen, "Paris", 0);
        assertFalse(host.activity.header.nextButton.isEnabled());
        host.next();
        screen = host.screen(FilterableListScreen.class);
        assertTrue(host.stored(screen).isEmpty());
        type(screen, "ROME", 1);
        assertTrue(host.activity.header.nextButton.isEnabled());
        host.next();
        host.screen(ResultScreen.class);
        host.back();
        assertEquals(Collections.singletonList("Rome"), host.stored(host.screen(FilterableListScreen.class)));
    }

    @Test
    public void containsFilterAlsoMatchesInsideTheItems() throws Exception {
        ScreenHost host = new ScreenHost(screen(1, ",{AttributeRefCode:'DropDownFilter',AttributeValue:'Contains'}"), LISTS);
        FilterableListScreen screen = host.screen(FilterableListScreen.class);
        type(screen, "o", 2);
        assertEquals(Arrays.asList("Rome", "Bergamo"), screen.adapter.visibleItems);
    }

    /**
     * A screen linked with the next one on a large screen shows a display-only field; the item is
     * typed and picked in a popup, and Confirm writes it into the field.
     */
    @Test
    public void linkedLayoutPicksTheItemInAPopup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SurveyEngine.instance = null;
        Holder.instance = null;
        if (SurveyDatabaseHelper.instance != null) {
            SurveyDatabaseHelper.instance.close();
            SurveyDatabaseHelper.instance = null;
        }
        SurveyEngine.getInstance(context);
        survey.SurveyUtils.setDeviceTypeOverride(context, true);
        ScreenHost host = new ScreenHost(screen(1) + ",NextScreenIsLinked:true", LISTS);
        FilterableListScreen screen = host.screen(FilterableListScreen.class);
        assertFalse(screen.textField.isEnabled());
        screen.dropDownIcon.performClick();
        assertTrue(screen.popupShowing);
        type(screen, screen.popupTextField, "ber", 3);
        assertFalse(screen.popupConfirmButton.isEnabled());
        screen.popupListView.performItemClick(null, 1, 1);
        assertEquals("Bern", screen.popupTextField.getText().toString());
        assertTrue(screen.popupConfirmButton.isEnabled());
        screen.popupConfirmButton.performClick();
        assertFalse(screen.popupShowing);
        assertEquals("Bern", screen.textField.getText().toString());
        assertTrue(host.activity.header.nextButton.isEnabled());
        host.next();
        assertEquals(Collections.singletonList("Bern"), host.stored(screen));
    }
}
