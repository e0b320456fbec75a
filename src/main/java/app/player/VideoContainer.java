package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.survey.alarm.AlarmResultLoader;

/**
 * The video on screen: a full-size layer in the survey's capture layout whose frame, holding the
 * TextureView, is placed over whichever SurveyVideoHolder owns the video (the screen's, or the
 * full screen one). The holder passes its window position, size and rotation, and applyLayout
 * moves the frame there, so the video can change holders without losing its surface.
 *
 * A touch on the frame shows the media controls (ScreenTouchHandler kind 6, through listener). A
 * double tap runs the controller's action listener, which switches full screen on or off.
 */
public final class VideoContainer extends FrameLayout {
    public AlarmResultLoader listener;
    public View.OnTouchListener touchHandler;
    public FrameLayout frame;

    /* Tap detection: where the touch started and last was, how far it moved, how many fingers */
    public int[] touchStart;
    public int[] touchLast;
    public float touchDistance;
    public int touchCount;
    /* Taps seen within the double tap timeout */
    public int clickCount;
    private long lastTapTime;

    /* Placement handed over by the holder: window position, visible size and rotation */
    public final int[] location = new int[2];
    public int visibleWidth;
    public int visibleHeight;
    public float rotation;

    public VideoContainer(Context context) {
        super(context);
    }

    /**
     * Moves the frame over the holder's rectangle. The frame keeps the rotation the holder set,
     * about its top left corner, which is where the holder's rotated corner lies.
     */
    public final void applyLayout() {
        if (frame == null) {
            return;
        }
        int[] own = new int[2];
        getLocationInWindow(own);
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(visibleWidth, visibleHeight);
        } else {
            params.width = visibleWidth;
            params.height = visibleHeight;
        }
        frame.setLayoutParams(params);
        frame.setTranslationX(location[0] - own[0]);
        frame.setTranslationY(location[1] - own[1]);
        requestLayout();
        invalidate();
    }

    /**
     * Touches the frame does not take land here. Two quick taps in a row, each without moving
     * further than the touch slop and with one finger, count as a double tap.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (frame == null || touchStart == null || touchLast == null) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The layer covers the whole capture layout; only touches on the video are taken.
                Rect hit = new Rect();
                frame.getHitRect(hit);
                if (!hit.contains(x, y)) {
                    return false;
                }
                touchStart[0] = x;
                touchStart[1] = y;
                touchLast[0] = x;
                touchLast[1] = y;
                touchDistance = 0.0F;
                touchCount = 1;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchCount = Math.max(touchCount, event.getPointerCount());
                return true;
            case MotionEvent.ACTION_MOVE:
                touchDistance += (float) Math.hypot(x - touchLast[0], y - touchLast[1]);
                touchLast[0] = x;
                touchLast[1] = y;
                return true;
            case MotionEvent.ACTION_UP: {
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (touchCount > 1 || touchDistance > slop) {
                    clickCount = 0;
                    return true;
                }
                long now = SystemClock.uptimeMillis();
                if (clickCount > 0 && now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    clickCount = 0;
                    onDoubleTap();
                } else {
                    clickCount = 1;
                    lastTapTime = now;
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                clickCount = 0;
                return true;
            default:
                return true;
        }
    }

    public final void onDoubleTap() {
        AlarmResultLoader listener = this.listener;
        if (listener == null) {
            return;
        }
        VideoController controller = (VideoController) listener.target;
        if (controller != null && controller.actionListener != null) {
            controller.actionListener.onClick(this);
        }
    }
}
