package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.teltaria.engine.R;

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
import app.survey.widget.MediaControls;
import app.view.SurveyHelper;
import work.runtime.WorkSpecDao;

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

    /** Clicks the control bar's button. */
    static void press(MediaControls bar, int id) {
        bar.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoAudioScreensAndAVideoPlayAndTheSurveyFinishesWithItsResult() throws Exception {
        String[] urls = {"http://media.example/talk.mp3", "http://media.example/song.mp3", "http://media.example/clip.mp4"};
        ScreenHost host = new ScreenHost(ScreenHost.webV5("[]", new String[] {
                "ScreenTypeRefCode:'information',ScreenText:'" + urls[0] + "\\nListen'",
                "ScreenTypeRefCode:'information',ScreenText:'" + urls[1] + "\\nAgain'",
                "ScreenTypeRefCode:'information',ScreenText:'" + urls[2] + "\\nWatch'",
                "ScreenTypeRefCode:'text',ScreenText:'Your name?'"}), survey -> {
                    for (String url : urls) {
                        storeMedia(RuntimeEnvironment.getApplication(), survey, url);
                    }
                });
        AudioScreen screen = host.screen(AudioScreen.class);
        assertEquals("Listen", screen.primaryTextView.getText().toString());
        MediaPlayer player = screen.audioPlayer.player;
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState());
        MediaControls bar = screen.audioPlayer.listener;
        press(bar, R.id.media_play);
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2000, player.getCurrentPosition());
        press(bar, R.id.media_forward);
        assertEquals(17000, player.getCurrentPosition());
        press(bar, R.id.media_back);
        assertEquals(12000, player.getCurrentPosition());
        press(bar, R.id.media_stop);
        assertFalse(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());
        press(bar, R.id.media_play);
        press(bar, R.id.media_play);
        assertFalse(player.isPlaying());
        press(bar, R.id.media_play);
        assertTrue(host.activity.header.nextButton.isEnabled());
        host.next();
        // Leaving the screen stops the sound.
        assertTrue(shadowOf(player).getState() != ShadowMediaPlayer.State.STARTED);
        screen = host.screen(AudioScreen.class);
        assertEquals("Again", screen.primaryTextView.getText().toString());
        press(screen.audioPlayer.listener, R.id.media_play);
        assertTrue(screen.audioPlayer.isPlaying());
        host.next();
        assertTrue(host.screen(VideoScreen.class).videoController.isPlaying());
        host.next();
        host.screen(TextInputScreen.class).inputField.setText("Ada");
        host.next();
        assertEquals("Finish", host.screen(ResultScreen.class).primaryTextView.getText().toString());
        host.next();
        assertEquals(1, WorkSpecDao.getWorkSpecsBatch(host.context, SurveyHelper.getCurrentSurvey(host.context)).length);
    }
}
