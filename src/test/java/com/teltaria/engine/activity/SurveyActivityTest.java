package com.teltaria.engine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import com.teltaria.engine.surveyscreen.ScreenHost;
import com.teltaria.engine.surveyscreen.TextInputScreen;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.survey.export.SurveyEngine;
import survey3.SurveyLoader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SurveyActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // As "Try the Demo Survey" does: the demo survey installed and made current.
        SurveyEngine.getInstance(app).setSurvey(SurveyLoader.loadSurvey(app, true));
    }

    private static void click(SurveyActivity activity, View root, String text) {
        View v = find(root, text);
        assertNotNull("no view '" + text + "' on screen", v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        ScreenHost.settle(activity);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void demoSurveyRunsThroughItsScreensAndBackKeepsTheAnswer() throws Exception {
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class, new Intent(app, SurveyActivity.class)).setup().get();
        ScreenHost.settle(activity);
        View root = activity.getWindow().getDecorView();
        assertNotNull(find(root, "Welcome to the demo survey."));
        click(activity, root, "Begin Survey");
        // The select screen follows the start screen.
        assertNotNull("select screen not shown", find(root, "How did you hear about us?"));
        click(activity, root, "On the web");
        click(activity, root, "Next");
        assertNotNull("text screen not shown", find(root, "What is your first name?"));
        ((TextInputScreen) ScreenHost.find((View) activity.screenSwitcher.getCurrentView(), TextInputScreen.class)).inputField.setText("Ada");
        click(activity, root, "Next");
        assertNotNull("scale screen not shown", find(root, "How much did you enjoy this survey?"));
        // Back returns to the text screen with its answer kept.
        activity.header.backButton.performClick();
        ScreenHost.settle(activity);
        assertNotNull("text screen not shown again", find(root, "What is your first name?"));
        assertEquals("Ada", ((TextInputScreen) ScreenHost.find((View) activity.screenSwitcher.getCurrentView(), TextInputScreen.class)).inputField.getText().toString());
    }
}
