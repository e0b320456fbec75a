/*
 * Scroll view with scrollbars that never fade and no fading edge. It intercepts touches only when
 * a ScrollGestureListener-backed detector also takes the event. Focus requests are passed up only
 * for EditText children.
 */
package com.teltaria.engine.widget;

import listeners.ScrollGestureListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

public class FixedFocusScrollView extends ScrollView {
    public final GestureDetector gestureDetector;

    public FixedFocusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollbarFadingEnabled(false);
        setScrollBarStyle(16777216);
        this.gestureDetector = new GestureDetector(context, new ScrollGestureListener());
        setFadingEdgeLength(0);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // super runs first so the ScrollView's own touch tracking always sees the event, even when
        // interception is refused.
        boolean result = super.onInterceptTouchEvent(ev);
        // Both must agree: if super wants the event but the detector returns false, the touch
        // stays with the child.
        if (this.gestureDetector.onTouchEvent(ev)) {
            return result;
        }
        return false;
    }

    // Only focused EditText children make the view scroll to them
    @Override
    public final void requestChildFocus(View child, View focused) {
        // Other focus requests are swallowed here and never reach the ScrollView or its parents.
        if (focused != null && (focused instanceof EditText)) {
            super.requestChildFocus(child, focused);
        }
    }
}
