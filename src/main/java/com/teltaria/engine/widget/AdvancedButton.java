/*
 * Button that, while disabled, turns a completed press into a call to a DisabledClickListener. An
 * enabled button handles touches normally. A disabled one claims ACTION_DOWN (0) and reports the
 * next ACTION_UP (1) to the listener, if one is set.
 */
package com.teltaria.engine.widget;

import app.survey.widget.DisabledClickListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AdvancedButton extends SurveyEngineButton {
    /**
     * Set by a disabled ACTION_DOWN and cleared by the ACTION_UP that it pairs with.
     */
    public boolean disabledPressed = false;
    public DisabledClickListener disabledClickListener = null;

    public AdvancedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDisabledClickListener(DisabledClickListener listener) {
        this.disabledClickListener = listener;
    }

    // While disabled, a full press and release is reported to the disabled click listener
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            boolean result = super.onTouchEvent(event);
            return result;
        }
        if (event.getAction() == 0) {
            this.disabledPressed = true;
            // Returning true claims the gesture, so the matching ACTION_UP is delivered here.
            return true;
        } else if (event.getAction() != 1 || !this.disabledPressed) {
            // Moves, and an up without a recorded press, fall through to the normal handling.
            return super.onTouchEvent(event);
        } else {
            this.disabledPressed = false;
            if (this.disabledClickListener != null) {
                this.disabledClickListener.onDisabledClick();
            }
            return true;
        }
    }
}
