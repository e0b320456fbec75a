package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.font.CompatHelper;
import app.survey.model.MediaAttachment;
import app.survey.model.Question;

@RunWith(RobolectricTestRunner.class)
public class AudioScreenTest {

    /** Stores the survey's media resource for url as the download does, and gives its file to the fake player. */
    static void storeMedia(Context context, Question survey, String url) throws Exception {
        MediaAttachment resource = new MediaAttachment(survey);
        resource.fileName = url;
        ScreenFactory.insertResource(context, resource);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CompatHelper.getSurveyResourceFile(context, resource).getPath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static void press(AudioScreen screen, int keyCode) {
        screen.audioPlayer.listener.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void audioPlaysThroughItsControlsAndTheScreenMovesOn() throws Exception {
        String url = "http://media.example/talk.mp3";
        ScreenHost host = new ScreenHost("ScreenTypeRefCode:'information',ScreenText:'" + url + "\\nListen'",
                survey -> storeMedia(RuntimeEnvironment.getApplication(), survey, url));
        AudioScreen screen = host.screen(AudioScreen.class);
        assertEquals("Listen", screen.primaryTextView.getText().toString());
        MediaPlayer player = screen.audioPlayer.player;
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState());
        press(screen, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.audioPlayer.getCurrentPosition() >= 2000);
        press(screen, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(player.isPlaying());
        press(screen, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(host.activity.header.nextButton.isEnabled());
        host.next();
        host.screen(ResultScreen.class);
        // Leaving the screen stops the sound.
        assertTrue(shadowOf(player).getState() != ShadowMediaPlayer.State.STARTED);
    }
}
