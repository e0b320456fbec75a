package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.teltaria.engine.surveyscreen.AudioScreenTest.press;

import android.view.MotionEvent;
import android.view.View;

import com.teltaria.engine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.player.VideoController;
import app.survey.widget.MediaControls;

@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {

    /** Two taps in the middle of the video. */
    private static void doubleTap(ScreenHost host, VideoController video) {
        View frame = video.container.frame;
        float x = frame.getX() + frame.getWidth() / 2f;
        float y = frame.getY() + frame.getHeight() / 2f;
        for (int i = 0; i < 2; i++) {
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
                video.container.dispatchTouchEvent(event);
                event.recycle();
            }
        }
        host.settle();
    }

    @Test
    public void videoPlaysGoesFullScreenOnDoubleTapAndTheScreenMovesOn() throws Exception {
        String url = "http://media.example/clip.mp4";
        ScreenHost host = new ScreenHost("ScreenTypeRefCode:'information',ScreenText:'" + url + "\\nWatch'",
                survey -> AudioScreenTest.storeMedia(RuntimeEnvironment.getApplication(), survey, url));
        VideoScreen screen = host.screen(VideoScreen.class);
        VideoController video = screen.videoController;
        assertTrue(video.attached);
        assertTrue(video.isPlaying());
        assertTrue(video.container.frame.getWidth() > 0);
        MediaControls bar = video.controller;
        press(bar, R.id.media_play);
        assertFalse(video.isPlaying());
        press(bar, R.id.media_play);
        assertTrue(video.isPlaying());
        int at = video.getCurrentPosition();
        press(bar, R.id.media_forward);
        assertEquals(at + 15000, video.getCurrentPosition());
        press(bar, R.id.media_back);
        assertEquals(at + 10000, video.getCurrentPosition());
        press(bar, R.id.media_stop);
        assertFalse(video.isPlaying());
        assertEquals(0, video.getCurrentPosition());
        // The bar's full screen button switches as a double tap does.
        press(bar, R.id.media_full_screen);
        host.settle();
        assertTrue(screen.playing);
        assertSame(screen.videoSession, host.activity.overlayView);
        assertSame(video, screen.videoSession.getSurveyVideoHolder().videoController);
        doubleTap(host, video);
        assertFalse(screen.playing);
        assertSame(video, screen.videoHolder.videoController);
        assertEquals(null, host.activity.overlayView);
        host.next();
        host.screen(ResultScreen.class);
        assertFalse(video.attached);
    }
}
