/*
 * Wraps the Android MediaPlayer held in player behind the MediaPlayer2 control interface that
 * media controls drive. Start, pause, seek, duration, position, playing state and audio session id
 * are forwarded straight to player, while the capability queries return fixed answers: no looping,
 * a full buffer, and pausing and seeking in both directions allowed.
 */
package audio;

import app.survey.widget.MediaControls;
import app.survey.widget.MediaPlayer2;

import android.media.MediaPlayer;

import com.teltaria.engine.widget.SurveyAudioHolder;

public final class SurveyAudioPlayer implements MediaPlayer2, MediaPlayer.OnPreparedListener {
    public MediaControls listener;
    /**
     * Must be assigned before any control method runs, because every forwarding call uses it
     * without a null check.
     */
    public MediaPlayer player;
    public SurveyAudioHolder holder;

    @Override
    public final void start() {
        player.start();
    }

    @Override
    public final void pause() {
        player.pause();
    }

    @Override
    public final int getDuration() {
        return player.getDuration();
    }

    @Override
    public final int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public final void seekTo(int pos) {
        player.seekTo(pos);
    }

    @Override
    public final boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Stops playback and goes back to the start; the player stays prepared, so play starts again.
     */
    @Override
    public final void stop() {
        if (player.isPlaying()) {
            player.pause();
        }
        player.seekTo(0);
    }

    /**
     * Preparing the player starts nothing here, so playback begins only when start is called.
     */
    @Override
    public final void onPrepared(MediaPlayer mp) {
    }

    @Override
    public final boolean isLooping() {
        return false;
    }

    /**
     * The audio is a survey resource file on the device, so all of it is always available.
     */
    @Override
    public final int getBufferPercentage() {
        return 100;
    }

    @Override
    public final boolean canPause() {
        return true;
    }

    @Override
    public final boolean canSeekBackward() {
        return true;
    }

    @Override
    public final boolean canSeekForward() {
        return true;
    }

    @Override
    public final int getAudioSessionId() {
        return player.getAudioSessionId();
    }
}
