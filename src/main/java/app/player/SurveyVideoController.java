package app.player;

import android.content.Context;
import android.widget.FrameLayout;

import app.dialog.OrientationState;
import app.survey.alarm.AlarmResultLoader;

import com.teltaria.engine.widget.SurveyVideoHolder;

/**
 * The full screen video view (layout video_fullscreen inflated into it). While it is shown, its
 * holder owns the screen's VideoController, and orientationState follows the device so the holder
 * turns the video upright (OrientationListener mode 0, through orientationCallback).
 */
public final class SurveyVideoController extends FrameLayout {
    public AlarmResultLoader orientationCallback;
    /**
     * Whether the screen was in landscape when this view was built.
     */
    public boolean landscape;
    public SurveyVideoHolder videoHolder;
    public OrientationState orientationState;

    public SurveyVideoController(Context context) {
        super(context);
    }

    public final SurveyVideoHolder getSurveyVideoHolder() {
        return videoHolder;
    }
}
