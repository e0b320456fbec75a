package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.teltaria.engine.widget.ThemedNotchedSlider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.SurveyEngine;
import settings.Holder;

/** Matrix (SurveyTableFragment): rows are the screen's questions, columns its answers. */
@RunWith(RobolectricTestRunner.class)
public class MatrixScreenTest {

    private static String matrix(String title, String gridType) {
        return matrix(title, gridType, 1);
    }

    private static String matrix(String title, String gridType, int minAnswers) {
        return "ScreenTypeRefCode:'matrix',ScreenText:'" + title + "',"
                + "Questions:[{QuestionId:31,QuestionText:'Food'},{QuestionId:32,QuestionText:'Service'}],"
                + "Answers:[{AnswerId:41,AnswerText:'Bad',AnswerOrder:1},{AnswerId:42,AnswerText:'Fair',AnswerOrder:2},"
                + "{AnswerId:43,AnswerText:'Good',AnswerOrder:3}],Attributes:[{AttributeRefCode:'MinAnswers',AttributeValue:'" + minAnswers + "'},"
                + "{AttributeRefCode:'GridType',AttributeValue:'" + gridType + "'}]";
    }

    /**
     * The app shows Matrix screens on large screens only; the device-type override of the
     * administration settings makes this device count as one.
     */
    private static ScreenHost onTablet(String screenJson) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SurveyEngine.instance = null;
        Holder.instance = null;
        if (SurveyDatabaseHelper.instance != null) {
            SurveyDatabaseHelper.instance.close();
            SurveyDatabaseHelper.instance = null;
        }
        SurveyEngine.getInstance(context);
        survey.SurveyUtils.setDeviceTypeOverride(context, true);
        return new ScreenHost(screenJson);
    }

    /** The cell of the given row (1 = first question) and column (1 = first answer). */
    private static View cell(SurveyTableFragment screen, int row, int column) {
        return ((TableRow) screen.table.getChildAt(row)).getChildAt(column);
    }

    private static List<String> sorted(List<String> values) {
        Collections.sort(values);
        return values;
    }

    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void radioGridAnswersAreStoredAndShownAgain() throws Exception {
        ScreenHost host = onTablet(matrix("Rate us", "LikertButton"));
        SurveyTableFragment screen = host.screen(SurveyTableFragment.class);
        cell(screen, 1, 3).performClick();
        cell(screen, 2, 1).performClick();
        host.next();
        host.screen(ResultScreen.class);
        host.back();
        screen = host.screen(SurveyTableFragment.class);
        assertTrue(((CompoundButton) cell(screen, 1, 3)).isChecked());
        assertFalse(((CompoundButton) cell(screen, 1, 1)).isChecked());
        assertTrue(((CompoundButton) cell(screen, 2, 1)).isChecked());
        assertEquals(Arrays.asList("Bad", "Good"), sorted(host.stored(screen)));
    }

    @Test
    public void checkBoxGridKeepsSeveralAnswersPerRow() throws Exception {
        ScreenHost host = onTablet(matrix("Rate us", "LikertCheckboxes"));
        SurveyTableFragment screen = host.screen(SurveyTableFragment.class);
        cell(screen, 1, 1).performClick();
        cell(screen, 1, 2).performClick();
        cell(screen, 2, 3).performClick();
        host.next();
        host.back();
        screen = host.screen(SurveyTableFragment.class);
        assertTrue(((CompoundButton) cell(screen, 1, 1)).isChecked());
        assertTrue(((CompoundButton) cell(screen, 1, 2)).isChecked());
        assertTrue(((CompoundButton) cell(screen, 2, 3)).isChecked());
        assertEquals(Arrays.asList("Bad", "Fair", "Good"), sorted(host.stored(screen)));
        // Passing the screen again stores no empty answer beside the checked ones.
        host.next();
        host.back();
        assertEquals(Arrays.asList("Bad", "Fair", "Good"), sorted(host.stored(host.screen(SurveyTableFragment.class))));
    }

    @Test
    public void entryGridTextIsStoredAndShownAgain() throws Exception {
        ScreenHost host = onTablet(matrix("Count&EntryMode", "LikertButton"));
        SurveyTableFragment screen = host.screen(SurveyTableFragment.class);
        ((TextView) cell(screen, 1, 2)).setText("4");
        assertFalse(host.activity.header.nextButton.isEnabled());
        ((TextView) cell(screen, 2, 3)).setText("7");
        assertTrue(host.activity.header.nextButton.isEnabled());
        host.next();
        host.back();
        screen = host.screen(SurveyTableFragment.class);
        assertEquals("4", ((TextView) cell(screen, 1, 2)).getText().toString());
        assertEquals("", ((TextView) cell(screen, 1, 1)).getText().toString());
        assertEquals("7", ((TextView) cell(screen, 2, 3)).getText().toString());
        assertEquals(Arrays.asList("4", "7"), sorted(host.stored(screen)));
    }

    @Test
    public void sliderGridNotchIsStoredAndShownAgain() throws Exception {
        ScreenHost host = onTablet(matrix("Rate us", "LikertSlider"));
        SurveyTableFragment screen = host.screen(SurveyTableFragment.class);
        for (int row = 1; row <= 2; row++) {
            ThemedNotchedSlider slider = (ThemedNotchedSlider) cell(screen, row, 1);
            // The slider works out its notches when drawn, as it is once shown.
            slider.draw(new Canvas(Bitmap.createBitmap(Math.max(1, slider.getWidth()),
                    Math.max(1, slider.getHeight()), Bitmap.Config.ARGB_8888)));
            float x = row == 1 ? slider.getWidth() / 2f : 1;
            touch(slider, MotionEvent.ACTION_DOWN, x);
            touch(slider, MotionEvent.ACTION_UP, x);
        }
        host.next();
        host.back();
        screen = host.screen(SurveyTableFragment.class);
        assertEquals(1, ((ThemedNotchedSlider) cell(screen, 1, 1)).getSelected());
        assertEquals(0, ((ThemedNotchedSlider) cell(screen, 2, 1)).getSelected());
        assertEquals(Arrays.asList("Bad", "Fair"), sorted(host.stored(screen)));
    }

    @Test
    public void requiredRowLeftEmptyIsRefused() throws Exception {
        ScreenHost host = onTablet(matrix("Rate us", "LikertButton"));
        cell(host.screen(SurveyTableFragment.class), 1, 2).performClick();
        host.next();
        SurveyTableFragment screen = host.screen(SurveyTableFragment.class);
        assertFalse(host.activity.header.nextButton.isEnabled());
        assertTrue(host.stored(screen).isEmpty());
    }

    @Test
    public void smallScreenStepsOverTheMatrix() throws Exception {
        ScreenHost host = new ScreenHost(matrix("Rate us", "LikertButton"));
        ResultScreen shown = host.screen(ResultScreen.class);
        assertEquals("Finish", shown.primaryTextView.getText().toString());
        assertNull(ScreenHost.find((View) host.activity.screenSwitcher.getCurrentView(), SurveyTableFragment.class));
    }
}
