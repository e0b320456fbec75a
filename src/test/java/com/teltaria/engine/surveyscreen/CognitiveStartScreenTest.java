package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CognitiveStartScreenTest {

    private static final String COGNITIVE = "ScreenTypeRefCode:'text',ScreenText:'&cognitivePuzzles'";

    /** Presses Start Puzzles and answers the started test with resultCode and data. */
    private static void runTest(ScreenHost host, int resultCode, Intent data) {
        host.screen(CognitiveStartScreen.class).startButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(8554, started.requestCode);
        // The test app is started by its explicit component.
        assertNotNull(started.intent.getComponent());
        shadowOf(host.activity).receiveResult(started.intent, resultCode, data);
        host.settle();
    }

    @Test
    public void returnedResultIsStoredAndShownAgain() throws Exception {
        ScreenHost host = new ScreenHost(COGNITIVE);
        assertFalse(host.activity.header.nextButton.isEnabled());
        runTest(host, Activity.RESULT_OK, new Intent().setData(Uri.parse("cognitive://result/42")));
        assertTrue(host.activity.header.nextButton.isEnabled());
        host.next();
        host.screen(ResultScreen.class);
        host.back();
        CognitiveStartScreen screen = host.screen(CognitiveStartScreen.class);
        assertEquals(Collections.singletonList("cognitive://result/42"), host.stored(screen));
        assertEquals(View.GONE, screen.startButton.getVisibility());
        assertEquals(View.VISIBLE, screen.statusText.getVisibility());
    }

    @Test
    public void cancelledTestCanBeStartedAgain() throws Exception {
        ScreenHost host = new ScreenHost(COGNITIVE);
        runTest(host, Activity.RESULT_CANCELED, null);
        CognitiveStartScreen screen = host.screen(CognitiveStartScreen.class);
        assertTrue(screen.startButton.isEnabled());
        assertFalse(host.activity.header.nextButton.isEnabled());
        host.next();
        assertTrue(host.stored(host.screen(CognitiveStartScreen.class)).isEmpty());
    }
}
