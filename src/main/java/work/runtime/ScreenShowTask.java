package work.runtime;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import app.controller.Action;
import app.controller.ActivityHolder2;
import app.dialog.AppUtils;
import app.survey.layout.BaseSurveyView;
import com.teltaria.engine.activity.SurveyActivity;

/**
 * Puts a freshly built survey view into the activity's screen switcher and animates it in. The
 * direction picks the animation: 1 slides the new view in from the right (next), 2 from the left
 * (back), any other value fades it in (a first load or a restart). When the view's animation ends,
 * the view hands over to the driver's follow-up work (see BaseSurveyView.onAnimationEnd).
 */
public final class ScreenShowTask implements Action {
    public static final long DURATION = 300L;

    public final ActivityHolder2 host;
    public final BaseSurveyView view;
    public final int direction;

    public ScreenShowTask(ActivityHolder2 host, BaseSurveyView view, int direction) {
        this.host = host;
        this.view = view;
        this.direction = direction;
    }

    @Override
    public void perform() {
        SurveyActivity activity = this.host.activity;
        ViewSwitcher switcher = activity.screenSwitcher;
        BaseSurveyView shown = (BaseSurveyView) switcher.getCurrentView();

        // A switcher holds two views at most: one still animating out from an earlier show is
        // released here.
        for (int i = switcher.getChildCount() - 1; i >= 0; i--) {
            BaseSurveyView child = (BaseSurveyView) switcher.getChildAt(i);
            if (child != shown) {
                switcher.removeViewAt(i);
                release(child);
            }
        }

        Animation in;
        Animation out;
        switch (this.direction) {
            case 1:
                in = slide(1.0F, 0.0F);
                out = slide(0.0F, -1.0F);
                break;
            case 2:
                in = slide(-1.0F, 0.0F);
                out = slide(0.0F, 1.0F);
                break;
            default:
                in = new AlphaAnimation(0.0F, 1.0F);
                out = new AlphaAnimation(1.0F, 0.0F);
                in.setDuration(DURATION);
                out.setDuration(DURATION);
                break;
        }

        // Auto next may only fire on screens that allow it.
        activity.autoNextController.canAnswer = this.view.canGoNext();

        // The view leaving sight pauses and detaches its screens. It is released once it has
        // animated out.
        if (shown != null) {
            shown.onScreenHidden();
            shown.onDestroyView();
            out.setAnimationListener(new OutgoingView(switcher, shown));
        }
        this.view.setAnimatingIntoView(true);
        switcher.setInAnimation(in);
        switcher.setOutAnimation(out);
        switcher.addView(this.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (shown == null) {
            // The switcher shows its first child without animating it, so the view is animated
            // itself; its onAnimationEnd then starts the follow-up work as usual.
            this.view.setVisibility(View.VISIBLE);
            this.view.startAnimation(in);
        } else {
            switcher.setDisplayedChild(switcher.indexOfChild(this.view));
        }
        this.view.onScreenShown();
    }

    /**
     * A view leaving the switcher for good releases its screens.
     */
    public static void release(BaseSurveyView child) {
        child.detached = true;
        child.onSurveyPause();
        try {
            AppUtils.releaseViewGroup(child);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the outgoing view from the switcher after its animation, unless it was shown again
     * in the meantime. The removal is posted, as a view cannot leave its parent while it draws.
     */
    public static final class OutgoingView implements Animation.AnimationListener, Runnable {
        public final ViewSwitcher switcher;
        public final BaseSurveyView view;

        public OutgoingView(ViewSwitcher switcher, BaseSurveyView view) {
            this.switcher = switcher;
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            this.switcher.post(this);
        }

        @Override
        public void run() {
            if (this.switcher.indexOfChild(this.view) >= 0 && this.switcher.getCurrentView() != this.view) {
                this.switcher.removeView(this.view);
                release(this.view);
            }
        }
    }

    public static Animation slide(float fromX, float toX) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        animation.setDuration(DURATION);
        return animation;
    }
}
