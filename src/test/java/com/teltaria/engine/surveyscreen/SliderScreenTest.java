package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scale (SliderScreen) and Interval (SelectionScreen). */
@RunWith(RobolectricTestRunner.class)
public class SliderScreenTest {

    private static final String SCALE = "ScreenTypeRefCode:'scale',ScreenText:'Enjoyed it?',Attributes:["
            + "{AttributeRefCode:'ScaleMinLabel',AttributeValue:'Not at all'},{AttributeRefCode:'ScaleMaxLabel',AttributeValue:'Very much'},"
            + "{AttributeRefCode:'MinAnswers',AttributeValue:'1'}]";
    private static final String INTERVAL = "ScreenTypeRefCode:'interval',ScreenText:'How was it?',Answers:["
            + "{AnswerId:21,AnswerText:'Poor',AnswerOrder:1},{AnswerId:22,AnswerText:'Fair',AnswerOrder:2},"
            + "{AnswerId:23,AnswerText:'Good',AnswerOrder:3}],Attributes:[{AttributeRefCode:'MinAnswers',AttributeValue:'1'}]";

    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The sliders work out their bounds and items when drawn, as they are once shown. */
    private static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void scaleValueIsStoredAndShownAgain() throws Exception {
        ScreenHost host = new ScreenHost(SCALE);
        SliderScreen screen = host.screen(SliderScreen.class);
        draw(screen.slider);
        touch(screen.slider, MotionEvent.ACTION_DOWN, screen.slider.getWidth() * 0.8f);
        touch(screen.slider, MotionEvent.ACTION_UP, screen.slider.getWidth() * 0.8f);
        int value = screen.slider.getProgress();
        assertNotEquals(50, value);
        host.next();
        host.screen(ResultScreen.class);
        host.back();
        screen = host.screen(SliderScreen.class);
        assertEquals(value, screen.slider.getProgress());
        assertEquals(Collections.singletonList(String.valueOf(value)), host.stored(screen));
    }

    @Test
    public void untouchedRequiredScaleIsRefused() throws Exception {
        ScreenHost host = new ScreenHost(SCALE);
        host.next();
        SliderScreen screen = host.screen(SliderScreen.class);
        assertFalse(host.activity.header.nextButton.isEnabled());
        assertTrue(host.stored(screen).isEmpty());
    }

    @Test
    public void intervalChoiceIsStoredAndShownAgain() throws Exception {
        ScreenHost host = new ScreenHost(INTERVAL);
        SelectionScreen screen = host.screen(SelectionScreen.class);
        draw(screen.slider);
        screen.slider.setSelected(1);
        touch(screen.slider, MotionEvent.ACTION_UP, 0);
        host.next();
        host.screen(ResultScreen.class);
        host.back();
        screen = host.screen(SelectionScreen.class);
        assertEquals("Fair", screen.slider.getSelectedText());
        assertEquals(Collections.singletonList("Fair"), host.stored(screen));
    }

    @Test
    public void unchosenRequiredIntervalIsRefused() throws Exception {
        ScreenHost host = new ScreenHost(INTERVAL);
        draw(host.screen(SelectionScreen.class).slider);
        host.next();
        SelectionScreen screen = host.screen(SelectionScreen.class);
        assertFalse(host.activity.header.nextButton.isEnabled());
        assertTrue(host.stored(screen).isEmpty());
    }
}
