/*
 * Relative layout that reports each layout's bottom edge to the survey activity, so the activity
 * can tell when the visible area shrinks or grows back. The listener is stored as a WidgetHost but
 * read as a SurveyHost, whose activity gets the tallest and latest bottoms and a keyboardShown
 * flag. When the bottom changes, four SurveyLayoutRunnable actions are posted in pairs to the
 * overlay and bottom progress containers. The layout also records the largest size it has had.
 */
package com.teltaria.engine.widget;

import app.survey.widget.WidgetHost;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.teltaria.engine.activity.SurveyActivity;

import app.controller.SurveyHost;
import app.controller.SurveyLayoutRunnable;

public class CaptureRelativeLayout extends RelativeLayout {
    public WidgetHost layoutResizeListener = null;
    /**
     * Width and height are replaced together when either one grows: 1080x1920 followed by
     * 1920x1080 leaves 1920x1080, because the width grew.
     */
    public int maxHeight = 0;
    public int maxWidth = 0;

    public CaptureRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutResizeListener(WidgetHost listener) {
        this.layoutResizeListener = listener;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (this.maxWidth < w || this.maxHeight < h) {
            this.maxWidth = w;
            this.maxHeight = h;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        WidgetHost listener = this.layoutResizeListener;
        if (listener != null) {
            // The listener has to be a SurveyHost, or this cast throws ClassCastException.
            SurveyHost host = (SurveyHost) listener;
            long bottom = b;
            SurveyActivity activity = host.activity;
            // Remember the tallest layout (lastEventTime) and the last one (lastSeenTime), and notify
            // the activity when it shrinks below the tallest, as for the keyboard, or grows back
            if (bottom > activity.lastEventTime) {
                activity.lastEventTime = bottom;
            }
            // Nothing is posted while the bottom stays the same. Example: bottoms of 1800, then
            // 1000, then 1800 mark the keyboard shown (actions 0 and 1) and then hidden (actions 2
            // and 3).
            if (bottom != activity.lastSeenTime) {
                activity.lastSeenTime = bottom;
                if (bottom < activity.lastEventTime) {
                    activity.keyboardShown = true;
                    // Posting queues the work to run later on the UI thread instead of inside this
                    // layout pass.
                    activity.overlayContainer.post(new SurveyLayoutRunnable(host, 0));
                    activity.bottomProgressContainer.post(new SurveyLayoutRunnable(host, 1));
                } else {
                    activity.keyboardShown = false;
                    activity.overlayContainer.post(new SurveyLayoutRunnable(host, 2));
                    activity.bottomProgressContainer.post(new SurveyLayoutRunnable(host, 3));
                }
            }
        }
        // The normal child layout still runs after the notification.
        super.onLayout(changed, l, t, r, b);
    }
}
