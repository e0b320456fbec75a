package recycler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Ends a fade-out of a removed list item. Stand-in for a library type.
 */
public final class RemoveAnimationListener extends AnimatorListenerAdapter {
    public final StandardItemAnimator animator;
    public final RecyclerView.ViewHolder holder;
    public final ViewPropertyAnimator animation;
    public final View view;

    public RemoveAnimationListener(StandardItemAnimator animator, RecyclerView.ViewHolder holder,
                                   ViewPropertyAnimator animation, View view) {
        this.animator = animator;
        this.holder = holder;
        this.animation = animation;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator a) {
        animation.setListener(null);
        view.setAlpha(1.0f);
        animator.dispatchAnimationFinished(holder);
        animator.removeAnimations.remove(holder);
    }
}
