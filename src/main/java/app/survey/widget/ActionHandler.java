/*
 * Dispatches Handler messages to one of three frame or UI jobs, picked by the kind fixed at
 * construction. Kind 0 steps a LeftSlidingDrawer fling, kind 1 drives a weakly held MediaControls,
 * and any other kind steps a WheelScrollAnimator's Scroller. Each frame job reads and writes the
 * target's own animation fields. If the animation is not done, it posts the next message itself,
 * so the loop runs until an end condition stops the reposting. target is an untyped Object cast
 * per kind, so a kind paired with the wrong target type throws ClassCastException when a message
 * arrives.
 */
package app.survey.widget;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import app.wheel.WheelScrollAnimator;
import com.teltaria.engine.widget.LeftSlidingDrawer;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import kankan.wheel.widget.WheelView;

public final class ActionHandler extends Handler {
    /**
     * Selects the branch in handleMessage and never changes. 0 needs a LeftSlidingDrawer target, 1
     * a WeakReference to MediaControls, and any other value a WheelScrollAnimator.
     */
    public final int kind;
    public final Object target;

    public ActionHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 1 holds the controls only through a WeakReference, so pending messages do not keep them
     * reachable. Once they are collected, messages are dropped.
     */
    public ActionHandler(MediaControls mediaControls) {
        this(1, new WeakReference<>(mediaControls));
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (kind) {
            case 0:
                if (msg.what == 1000) {
                    LeftSlidingDrawer drawer = (LeftSlidingDrawer) target;
                    if (drawer.animating) {
                        // Advance the fling by one frame
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // Seconds since the last frame; for example 32 ms gives 0.032.
                        float elapsed = (uptimeMillis - drawer.animationLastTime) / 1000.0F;
                        float position = drawer.animationPosition;
                        float velocity = drawer.animatedVelocity;
                        boolean reversed = drawer.reversed;
                        float acceleration = drawer.animatedAcceleration;
                        // Constant-acceleration step x + v·t + ½·a·t². Example: position 100,
                        // velocity -500, acceleration -2000 and t = 0.016 give 100 - 8 - 0.256 =
                        // 91.744.
                        float newPosition = 0.5F * acceleration * elapsed * elapsed + (velocity * elapsed + position);
                        drawer.animationPosition = newPosition;
                        // Velocity is updated after the position, so the position step above uses
                        // the old velocity.
                        drawer.animatedVelocity = acceleration * elapsed + velocity;
                        drawer.animationLastTime = uptimeMillis;
                        Handler handler = drawer.animationHandler;
                        // In reversed mode, going below 0 closes and reaching width - 1 opens. The
                        // non-reversed branch uses the opposite mapping.
                        if (reversed) {
                            if (newPosition < 0) {
                                drawer.animating = false;
                                drawer.closeDrawer();
                            } else if (newPosition >= drawer.getWidth() - 1) {
                                drawer.animating = false;
                                drawer.openDrawer();
                            } else {
                                drawer.moveHandle((int) drawer.animationPosition);
                                // The next frame is scheduled 16 ms after the previous scheduled
                                // time, not after now, which keeps a steady cadence on the uptime
                                // clock.
                                drawer.currentAnimationTime += 16L;
                                handler.sendMessageAtTime(handler.obtainMessage(1000), drawer.currentAnimationTime);
                            }
                        } else if (newPosition >= drawer.getWidth() - 1) {
                            drawer.animating = false;
                            drawer.closeDrawer();
                        } else {
                            float currentPosition = drawer.animationPosition;
                            if (currentPosition < 0) {
                                drawer.animating = false;
                                drawer.openDrawer();
                            } else {
                                drawer.moveHandle((int) currentPosition);
                                drawer.currentAnimationTime += 16L;
                                handler.sendMessageAtTime(handler.obtainMessage(1000), drawer.currentAnimationTime);
                            }
                        }
                    }
                }
                return;
            case 1:
                {
                    MediaControls controls = (MediaControls) ((WeakReference) target).get();
                    if (controls != null && controls.player != null) {
                        int what = msg.what;
                        // what 1 hides the controls, what 2 refreshes progress, and other codes do
                        // nothing.
                        if (what != 1) {
                            if (what == 2) {
                                // Keep refreshing progress while playing
                                int position = controls.updateProgress();
                                if (!controls.dragging && controls.showing && controls.player.isPlaying()) {
                                    // Aligns the next refresh to the next whole second. A returned
                                    // value of 3250 gives 1000 - 250 = 750 ms. Refreshing stops
                                    // while dragging, hidden or not playing.
                                    sendMessageDelayed(obtainMessage(2), 1000 - position % 1000);
                                }
                            }
                        } else {
                            controls.hide();
                        }
                    }
                    return;
                }
            default:
                {
                    WheelScrollAnimator animator = (WheelScrollAnimator) target;
                    animator.scroller.computeScrollOffset();
                    int currY = animator.scroller.getCurrY();
                    // delta is previous minus current. Last 120 and now 100 give 20, which goes to
                    // the listener.
                    int delta = animator.lastScrollY - currY;
                    animator.lastScrollY = currY;
                    if (delta != 0) {
                        animator.listener.clampScrollOffset(delta);
                    }
                    // Both values are ints, so this holds only once the current Y equals the final
                    // Y. The scroller is then forced finished, so isFinished is true on this same
                    // frame.
                    if (Math.abs(currY - animator.scroller.getFinalY()) < 1) {
                        animator.scroller.getFinalY();
                        animator.scroller.forceFinished(true);
                    }
                    if (!animator.scroller.isFinished()) {
                        // While still running, the same message code is reposted with no delay, so
                        // frames follow back to back on the queue.
                        animator.animationHandler.sendEmptyMessage(msg.what);
                    } else if (msg.what == 0) {
                        WheelView wheel = (WheelView) animator.listener.target;
                        if (Math.abs(wheel.scrollingOffset) > 1) {
                            wheel.justify();
                        }
                        Handler handler = animator.animationHandler;
                        handler.removeMessages(0);
                        handler.removeMessages(1);
                        animator.animationHandler.sendEmptyMessage(1);
                    } else if (animator.scrollingPerformed) {
                        WheelView wheel = (WheelView) animator.listener.target;
                        if (wheel.isScrollingPerformed) {
                            Iterator iterator = wheel.scrollingListeners.iterator();
                            if (iterator.hasNext()) {
                                iterator.next().getClass();
                                throw new ClassCastException();
                            }
                            wheel.isScrollingPerformed = false;
                        }
                        wheel.scrollingOffset = 0;
                        wheel.invalidate();
                        animator.scrollingPerformed = false;
                    }
                    return;
                }
        }
    }
}
