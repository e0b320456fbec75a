package recycler;

import android.animation.ValueAnimator;

/**
 * Stand-in for the library's list fast scroller; only ViewTaskRunnable's unused case 14 refers to
 * it.
 */
public final class ScrollbarController {
    public int animationState;
    public final ValueAnimator showHideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
}
