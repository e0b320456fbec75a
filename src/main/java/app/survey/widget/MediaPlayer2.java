package app.survey.widget;

import android.widget.MediaController;

/**
 * A player that a media controller drives, with stop and looping besides the controller's own
 * calls.
 */
public interface MediaPlayer2 extends MediaController.MediaPlayerControl {
    void stop();

    boolean isLooping();
}
