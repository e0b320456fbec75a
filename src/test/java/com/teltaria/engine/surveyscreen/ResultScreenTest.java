package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    @Test
    public void linkTokenBecomesAButtonThatOpensItsPage() throws Exception {
        ScreenHost host = new ScreenHost("ScreenTypeRefCode:'information',"
                + "ScreenText:'Read about us {URL|https://example.org/about|More} before you go on.'");
        ResultScreen screen = host.screen(ResultScreen.class);
        assertEquals(View.VISIBLE, screen.emailButton.getVisibility());
        assertEquals("More", screen.emailButton.getText().toString());
        assertTrue(screen.primaryTextView.getText().toString().startsWith("Read about us  before"));
        screen.emailButton.performClick();
        Intent opened = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/about", opened.getDataString());
        host.next();
        assertEquals("Finish", host.screen(ResultScreen.class).primaryTextView.getText().toString());
    }
}
