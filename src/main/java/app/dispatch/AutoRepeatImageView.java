/*
 * An ImageView that reacts to being pressed. On touch down it either calls clickListener at once
 * or, when delaySeconds is nonzero, schedules a single timer task after that many seconds. Lifting
 * or cancelling the touch cancels a pending timer.
 */
package app.dispatch;

import app.admin.SurveyClickHandler;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Timer;

public final class AutoRepeatImageView extends ImageView {
    public SurveyClickHandler clickListener;
    public boolean repeating;
    public Timer repeatTimer;
    public int delaySeconds;
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            default: {
                break;
            }
            case 1:
            case 3: {
                if (!this.repeating) break;
                this.repeating = false;
                this.repeatTimer.cancel();
                break;
            }
            case 0: {
                if (this.delaySeconds != 0) {
                    this.repeating = true;
                    this.repeatTimer = new Timer();
                    this.repeatTimer.schedule(new SurveyTimerTask(3, this), this.delaySeconds * 1000);
                    break;
                }
                SurveyClickHandler listener = this.clickListener;
                if (listener == null) break;
                listener.onClick(this);
            }
        }
        return true;
    }
    public AutoRepeatImageView(Context context) {
        super(context);
    }
}
