/*
 * Touch listener whose behaviour depends on the mode and on the type of the target. Mode 0 times a
 * press on a TroubleshootingActivity to choose between two listeners. Mode 1 enqueues an upload on
 * every touch event. Other modes feed tap timing to a TapController.
 */
package app.controller;

import android.view.MotionEvent;
import android.view.View;

import com.teltaria.engine.activity.TroubleshootingActivity;

import app.common.TapController;
import app.survey.alarm.WorkRequestBuilder;

public final class TouchHandler implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public TouchHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (mode) {
            case 0:
                TroubleshootingActivity activity = (TroubleshootingActivity) target;
                // Action 0 is ACTION_DOWN, which records the press start. Action 1 is ACTION_UP,
                // and only when busy is set it compares the held time with 5000 ms. A 6 s hold
                // calls the hidden long-click listener, while a 1 s tap calls the share listener.
                if (motionEvent.getAction() == 0) {
                    activity.busy = true;
                    activity.lastClick = System.currentTimeMillis();
                } else if (motionEvent.getAction() == 1 && activity.busy) {
                    if (System.currentTimeMillis() - activity.lastClick > 5000L) {
                        activity.hiddenListener.onLongClick(view);
                    } else {
                        activity.shareListener.onClick(view);
                    }
                }

                // Returning false leaves the event to the view's other handlers.
                return false;
            case 1:
                TroubleshootingActivity troubleshootingActivity = (TroubleshootingActivity) target;
                WorkRequestBuilder workRequestBuilder = WorkRequestBuilder.getInstance();
                WorkRequestBuilder.enqueueUploadWithFallback(troubleshootingActivity, true);
                // Returning true consumes the event.
                return true;
            default:
                TapController acceleration = (TapController) target;
                // Timing runs only on ACTION_UP and is measured from the previous release.
                if (motionEvent.getAction() == 1) {
                    long delta = System.currentTimeMillis() - acceleration.lastTouchTime;
                    // A gap over 300 ms, or a negative one after a clock change, clears pressed
                    // before update. For example, releases 200 ms apart keep pressed true, while
                    // 400 ms apart clear it first.
                    if (delta < 0L || delta > 300L) {
                        acceleration.pressed = false;
                    }

                    acceleration.update();
                    acceleration.pressed = true;
                    acceleration.lastTouchTime = System.currentTimeMillis();
                }

                return false;
        }
    }
}
