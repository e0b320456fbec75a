package com.teltaria.engine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;

import app.survey.widget.ActionHandler;
import app.survey.widget.ClickActionListener;

/**
 * Drawer that slides in from the left edge. The handle child sits at the left edge while the
 * drawer is closed and at the right end of the content while it is open; the content child fills
 * the width left of the handle. android:handle and android:content name the two children.
 *
 * A tap on the handle toggles the drawer through ClickActionListener kind 0; dragging the handle
 * moves it and a release flings it open or closed. ActionHandler kind 0 steps the fling, 16 ms a
 * frame, under message 1000.
 */
public class LeftSlidingDrawer extends ViewGroup {

    /** Message of animationHandler that steps the fling by one frame. */
    public static final int MSG_ANIMATE = 1000;
    public static final int ANIMATION_FRAME_DURATION = 16;

    public final int handleId;
    public final int contentId;
    public View handle;
    public View content;

    /** True while the drawer is open. */
    public boolean expanded;
    /** True while the handle follows a finger. */
    public boolean tracking;
    /** True while a fling moves the handle. */
    public boolean animating;
    /** Whether a tap on the handle animates the drawer rather than snapping it. */
    public boolean animateOnClick = true;
    /**
     * True for a drawer that opens away from position 0 (this one: the handle moves right to
     * open). ActionHandler reads it to tell which end of a fling opens the drawer.
     */
    public boolean reversed = true;

    // Fling state, read and stepped by ActionHandler. Positions are the handle's left edge in
    // pixels, velocities in pixels per second, accelerations in pixels per second squared.
    public float animationPosition;
    public float animatedVelocity;
    public float animatedAcceleration;
    public long animationLastTime;
    public long currentAnimationTime;
    public final Handler animationHandler;

    public final float maximumAcceleration;
    public final float maximumMajorVelocity;
    public final float maximumTapVelocity;
    public final int tapThreshold;
    public final int velocityUnits;

    public int touchDelta;
    public VelocityTracker velocityTracker;
    public final Rect handleFrame = new Rect();

    public SlidingDrawer.OnDrawerOpenListener onDrawerOpenListener;

    public LeftSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // handle and content, in the ascending order obtainStyledAttributes needs.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.handle, android.R.attr.content}, defStyle, 0);
        handleId = a.getResourceId(0, 0);
        contentId = a.getResourceId(1, 0);
        a.recycle();
        if (handleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer to a valid child.");
        }
        if (contentId == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");
        }
        if (handleId == contentId) {
            throw new IllegalArgumentException("The content and handle attributes must refer to different children.");
        }

        float density = getResources().getDisplayMetrics().density;
        maximumAcceleration = 2000.0F * density;
        maximumMajorVelocity = 200.0F * density;
        maximumTapVelocity = 100.0F * density;
        tapThreshold = (int) (6.0F * density + 0.5F);
        velocityUnits = (int) (1000.0F * density + 0.5F);

        animationHandler = new ActionHandler(0, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        handle = findViewById(handleId);
        if (handle == null) {
            throw new IllegalArgumentException("The handle attribute must refer to an existing child.");
        }
        handle.setOnClickListener(new ClickActionListener(0, this));
        content = findViewById(contentId);
        if (content == null) {
            throw new IllegalArgumentException("The content attribute must refer to an existing child.");
        }
        content.setVisibility(View.GONE);
    }

    public void setOnDrawerOpenListener(SlidingDrawer.OnDrawerOpenListener listener) {
        onDrawerOpenListener = listener;
    }

    // ── Measuring and layout ─────────────────────────────────────────────────

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            throw new IllegalStateException("LeftSlidingDrawer cannot have UNSPECIFIED dimensions");
        }
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        measureContent(widthSize, heightSize);
        setMeasuredDimension(widthSize, heightSize);
    }

    /** The content takes the full height and the width left of the handle. */
    public final void measureContent(int width, int height) {
        int contentWidth = Math.max(0, width - handle.getMeasuredWidth());
        content.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /** Handle position of the open drawer: the right end of the content. */
    public final int getOpenPosition() {
        return getWidth() - handle.getWidth();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // While the handle follows a finger or a fling, it keeps the place it was moved to.
        if (tracking || animating) {
            return;
        }
        int width = r - l;
        int height = b - t;
        int handleWidth = handle.getMeasuredWidth();
        int handleHeight = handle.getMeasuredHeight();
        int handleLeft = expanded ? width - handleWidth : 0;
        int handleTop = (height - handleHeight) / 2;
        handle.layout(handleLeft, handleTop, handleLeft + handleWidth, handleTop + handleHeight);
        // The content is laid out once at the left edge; dispatchDraw shifts it with the handle.
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        long drawingTime = getDrawingTime();
        drawChild(canvas, handle, drawingTime);
        if (tracking || animating) {
            // The content's right edge follows the handle's left edge.
            canvas.save();
            canvas.translate(handle.getLeft() - content.getWidth(), 0);
            drawChild(canvas, content, drawingTime);
            canvas.restore();
        } else if (expanded) {
            drawChild(canvas, content, drawingTime);
        }
    }

    // ── Touch ─────────────────────────────────────────────────────────────────

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        handle.getHitRect(handleFrame);
        if (!tracking && !handleFrame.contains((int) x, (int) y)) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            tracking = true;
            handle.setPressed(true);
            prepareContent();
            int left = handle.getLeft();
            touchDelta = (int) x - left;
            prepareTracking(left);
            velocityTracker.addMovement(event);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!tracking) {
            // Outside a drag, touches the children leave pass on to the views below, except during
            // a fling.
            return animating || super.onTouchEvent(event);
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveHandle((int) event.getX() - touchDelta);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                velocityTracker.computeCurrentVelocity(velocityUnits);
                float xVelocity = velocityTracker.getXVelocity();
                int left = handle.getLeft();
                int restPosition = expanded ? getOpenPosition() : 0;
                if (Math.abs(xVelocity) < maximumTapVelocity
                        && Math.abs(left - restPosition) < tapThreshold) {
                    // A tap: the handle's click listener toggles the drawer (performClick plays
                    // the click sound).
                    stopTracking();
                    handle.performClick();
                } else {
                    // performFling takes the velocity with closing as the positive direction.
                    performFling(left, reversed ? -xVelocity : xVelocity, false);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    // ── Moving the handle ────────────────────────────────────────────────────

    /** Makes the content ready to be drawn beside a moving handle. */
    public void prepareContent() {
        if (animating) {
            return;
        }
        if (!expanded) {
            // A closed drawer's content is GONE and may never have been laid out.
            measureContent(getWidth(), getHeight());
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
            content.setVisibility(View.VISIBLE);
        }
    }

    /** Starts following a finger (or a fling) from handle position position. */
    public void prepareTracking(int position) {
        tracking = true;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        if (animating) {
            animating = false;
            animationHandler.removeMessages(MSG_ANIMATE);
        }
        moveHandle(position);
    }

    public void stopTracking() {
        handle.setPressed(false);
        tracking = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Puts the handle's left edge at position, kept between the closed and open positions. */
    public void moveHandle(int position) {
        int left = Math.max(0, Math.min(getOpenPosition(), position));
        int delta = left - handle.getLeft();
        if (delta != 0) {
            handle.offsetLeftAndRight(delta);
        }
        invalidate();
    }

    /**
     * Flings the handle from position. velocity is in pixels per second with closing as the
     * positive direction; a negative value opens. With always set the drawer goes to the other
     * state whatever the velocity; otherwise a fast enough or long enough move does.
     */
    public void performFling(int position, float velocity, boolean always) {
        // Turns a closing-positive value into the direction the handle moves on screen.
        float closing = reversed ? -1.0F : 1.0F;
        animationPosition = position;
        animatedVelocity = velocity * closing;
        boolean close;
        if (expanded) {
            // Open: a fling towards closed, or a drag more than one handle width away from the
            // open end that is not flung back open, closes.
            int fromOpen = Math.abs(getOpenPosition() - position);
            close = always || velocity > maximumMajorVelocity
                    || (fromOpen > handle.getWidth() && velocity > -maximumMajorVelocity);
        } else {
            // Closed: unless flung shut or left in the closed half, it opens. The closed position
            // is the left edge, 0.
            int fromClosed = position;
            close = !always && (velocity > maximumMajorVelocity
                    || (fromClosed < getWidth() / 2 && velocity > -maximumMajorVelocity));
        }
        if (close) {
            animatedAcceleration = maximumAcceleration * closing;
            if (velocity < 0) {
                animatedVelocity = 0;
            }
        } else {
            animatedAcceleration = -maximumAcceleration * closing;
            if (velocity > 0) {
                animatedVelocity = 0;
            }
        }
        long now = SystemClock.uptimeMillis();
        animationLastTime = now;
        currentAnimationTime = now + ANIMATION_FRAME_DURATION;
        animating = true;
        animationHandler.removeMessages(MSG_ANIMATE);
        animationHandler.sendMessageAtTime(animationHandler.obtainMessage(MSG_ANIMATE), currentAnimationTime);
        stopTracking();
    }

    /** Shows the drawer open at once and tells the open listener if it was closed. */
    public void openDrawer() {
        content.setVisibility(View.VISIBLE);
        moveHandle(getOpenPosition());
        requestLayout();
        if (expanded) {
            return;
        }
        expanded = true;
        if (onDrawerOpenListener != null) {
            onDrawerOpenListener.onDrawerOpened();
        }
    }

    /** Shows the drawer closed at once. */
    public void closeDrawer() {
        moveHandle(0);
        content.setVisibility(View.GONE);
        expanded = false;
        requestLayout();
    }
}
