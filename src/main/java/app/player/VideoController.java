package app.player;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import app.diagnostics.DiagnosticsLogger;
import app.survey.alarm.AlarmResultLoader;
import app.survey.widget.MediaControls;
import app.survey.widget.MediaPlayer2;

import com.teltaria.engine.widget.SurveyVideoHolder;

/**
 * The video player of a VideoScreen: the MediaPlayer, the TextureView it draws on (surface), the
 * layer that shows it over a holder (container, added to parentLayout while the screen is
 * attached) and the media controls. The controls drive it as their MediaPlayer2.
 *
 * Playback asked for before the video is prepared starts once it is.
 */
public final class VideoController implements MediaPlayer2, MediaPlayer.OnPreparedListener {
    public MediaPlayer player;
    public VideoSurface surface;
    public VideoContainer container;
    public MediaControls controller;
    /**
     * The survey's capture layout, which container is added to.
     */
    public ViewGroup parentLayout;
    /**
     * Runs on a double tap on the video: the screen's full screen switch.
     */
    public View.OnClickListener actionListener;
    /**
     * Touch listener of the container; its target is this controller.
     */
    public AlarmResultLoader doubleTapListener;
    /**
     * The holder the video is placed over; SurveyVideoHolder sets it when it takes the controller.
     */
    public SurveyVideoHolder holder;

    public int replayCounter;
    public int mediaClickCount;
    public boolean completed;
    /**
     * True once the player is prepared.
     */
    public boolean ready;
    /**
     * True while container is in parentLayout.
     */
    public boolean attached;
    /**
     * True while the video is shown full screen.
     */
    public boolean showing;
    public int videoWidth;
    public int videoHeight;
    private boolean startRequested;

    /**
     * Takes the video off the screen: playback pauses and container leaves parentLayout.
     */
    public final void detach() {
        DiagnosticsLogger.logDebug(VideoController.class, "detach" + (attached ? "" : " but not attached"));
        pause();
        if (container != null && container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        attached = false;
    }

    public final void hideController() {
        if (controller != null) {
            controller.hide();
        }
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        DiagnosticsLogger.logDebug(VideoController.class, "onPrepared");
        ready = true;
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
        // The holder sizes itself to the video, so it measures again now the size is known.
        if (holder != null) {
            holder.pendingLayout = true;
            holder.requestLayout();
        }
        if (startRequested && attached) {
            mediaPlayer.start();
        }
    }

    @Override
    public final void start() {
        startRequested = true;
        if (ready) {
            player.start();
        }
    }

    @Override
    public final void pause() {
        startRequested = false;
        if (ready && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public final int getDuration() {
        return ready ? player.getDuration() : 0;
    }

    @Override
    public final int getCurrentPosition() {
        return ready ? player.getCurrentPosition() : 0;
    }

    @Override
    public final void seekTo(int position) {
        if (ready) {
            player.seekTo(position);
        }
    }

    @Override
    public final boolean isPlaying() {
        return ready && player.isPlaying();
    }

    /**
     * Stops playback and goes back to the start of the video.
     */
    @Override
    public final void stop() {
        pause();
        seekTo(0);
    }

    @Override
    public final boolean isLooping() {
        return false;
    }

    /**
     * The video is a survey resource file on the device, so all of it is always available.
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
