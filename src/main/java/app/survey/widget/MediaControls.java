package app.survey.widget;

/**
 * The state and calls of a media control bar that ActionHandler kind 1 and
 * ControllerClickListener are written against. The screens show android.widget.MediaController
 * instead, so no implementation exists and nothing creates one.
 */
public abstract class MediaControls {
    public MediaPlayer2 player;
    public boolean dragging;
    public boolean showing;

    /**
     * Updates the progress bar and returns the playback position in milliseconds.
     */
    public abstract int updateProgress();

    public abstract void updatePlayState();

    public abstract void show(int timeoutMillis);

    public abstract void hide();
}
