package app.survey.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.teltaria.engine.R;

import app.player.VideoController;

/**
 * The control bar of the audio and video screens: play/pause, stop, back, forward and full screen
 * buttons over a progress bar, placed at the bottom of its anchor. The buttons act through
 * ControllerClickListener; ActionHandler kind 1 refreshes the progress and hides the bar.
 */
public final class MediaControls extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    public MediaPlayer2 player;
    public boolean dragging;
    public boolean showing;
    /**
     * When set, a timeout given to show does not hide the bar.
     */
    public boolean keepVisible;

    private final ActionHandler handler = new ActionHandler(this);
    private final ImageButton playButton;
    private final ImageButton fullScreenButton;
    private final SeekBar progress;

    public MediaControls(Context context) {
        super(context);
        View.inflate(context, R.layout.media_controls, this);
        playButton = (ImageButton) findViewById(R.id.media_play);
        playButton.setOnClickListener(new ControllerClickListener(this, 0));
        findViewById(R.id.media_stop).setOnClickListener(new ControllerClickListener(this, 1));
        findViewById(R.id.media_back).setOnClickListener(new ControllerClickListener(this, 2));
        findViewById(R.id.media_forward).setOnClickListener(new ControllerClickListener(this, 3));
        // The full screen button switches as a double tap on the video does.
        fullScreenButton = (ImageButton) findViewById(R.id.media_full_screen);
        fullScreenButton.setOnClickListener(v -> ((VideoController) player).actionListener.onClick(v));
        progress = (SeekBar) findViewById(R.id.media_progress);
        progress.setOnSeekBarChangeListener(this);
        setVisibility(View.INVISIBLE);
    }

    /**
     * Moves the bar to the bottom of anchor; null takes it off.
     */
    public final void setAnchorView(FrameLayout anchor) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (anchor != null) {
            anchor.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public final void setMediaPlayer(MediaPlayer2 player) {
        this.player = player;
    }

    public final void setFullScreenVisible(boolean visible) {
        fullScreenButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void showFor(int timeoutMillis) {
        show(timeoutMillis);
    }

    /**
     * Shows the bar and, while the player plays, refreshes the progress; a timeout of 0 keeps the
     * bar shown. A player that does not play yet may not be prepared, and has no duration to read.
     */
    public final void show(int timeoutMillis) {
        showing = true;
        setVisibility(View.VISIBLE);
        updatePlayState();
        if (player != null && player.isPlaying()) {
            handler.sendEmptyMessage(2);
        }
        handler.removeMessages(1);
        if (timeoutMillis != 0 && !keepVisible) {
            handler.sendEmptyMessageDelayed(1, timeoutMillis);
        }
    }

    public final void hide() {
        showing = false;
        setVisibility(View.INVISIBLE);
        handler.removeMessages(2);
    }

    /**
     * Updates the progress bar and returns the playback position in milliseconds.
     */
    public final int updateProgress() {
        if (player == null || dragging) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (duration > 0) {
            progress.setProgress((int) (1000L * position / duration));
        }
        return position;
    }

    public final void updatePlayState() {
        playButton.setImageResource(player != null && player.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
        show(0);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        if (fromUser && player != null) {
            player.seekTo((int) ((long) player.getDuration() * value / 1000));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;
        show(3000);
    }
}
