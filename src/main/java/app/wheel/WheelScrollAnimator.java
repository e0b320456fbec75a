package app.wheel;

import android.os.Handler;
import android.widget.Scroller;

import app.dispatch.ActionDispatcher;

/**
 * The state ActionHandler's wheel branch (kinds above 1) steps: a scroller, the last position read
 * from it and the handler that runs the steps. listener moves the wheel held as its target. The
 * app builds no handler of those kinds; WheelView scrolls itself.
 */
public final class WheelScrollAnimator {
    public Scroller scroller;
    public int lastScrollY;
    public ActionDispatcher listener;
    public Handler animationHandler;
    public boolean scrollingPerformed;
}
