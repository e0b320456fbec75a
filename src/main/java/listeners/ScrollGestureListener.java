package listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener of FixedFocusScrollView: a scroll counts only when it moves more vertically
 * than horizontally, so sideways drags stay with the children.
 */
public final class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return Math.abs(distanceY) > Math.abs(distanceX);
    }
}
