/*
 * Starts item animations for a recycler view through its DefaultAnimator. animateAppearance
 * handles a holder that shows up after layout, and animatePersistence handles one that stays. Each
 * marks the holder not recyclable. It then either queues a move from the pre-layout to the
 * post-layout position, or queues the holder as a pending addition or removal. When anything was
 * queued, it calls the view's O().
 */
package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import prefetch.EcBlock;

public final class ItemAnimationDispatcher
{
    public final RecyclerView recyclerView;

    public ItemAnimationDispatcher(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void animateAppearance(ListItemHolder viewHolder, EcBlock preInfo, EcBlock postInfo) {
        RecyclerView recyclerView = this.recyclerView;
        viewHolder.setRecyclable(false);
        boolean animating;
        DefaultAnimator defaultAnimator = (DefaultAnimator) recyclerView.getItemAnimator();
        // Moved holders are animated to their new place, others fade in as additions
        if (preInfo != null && (preInfo.left != postInfo.left || preInfo.top != postInfo.top)) {
            // Example: pre (10, 20) and post (10, 80) differ in top, so a move is queued, and the
            // result of animateMove decides whether O() runs.
            animating = defaultAnimator.animateMove(viewHolder, preInfo.left, preInfo.top, postInfo.left, postInfo.top);
        } else {
            defaultAnimator.resetAnimation(viewHolder);
            // Alpha starts at 0, so the queued addition begins fully transparent. Animating is
            // forced true because adding to the pending list cannot fail.
            viewHolder.itemView.setAlpha(0.0f);
            defaultAnimator.pendingAdditions.add(viewHolder);
            animating = true;
        }
        if (animating) {
            recyclerView.O();
        }
    }

    public void animatePersistence(ListItemHolder viewHolder, EcBlock preInfo, EcBlock postInfo) {
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.c.j(viewHolder);
        recyclerView.e(viewHolder);
        viewHolder.setRecyclable(false);
        DefaultAnimator defaultAnimator = (DefaultAnimator) recyclerView.getItemAnimator();
        int left = preInfo.left;
        int top = preInfo.top;
        View view = viewHolder.itemView;
        // Without postInfo, the view's current left and top are the target. A move is then queued
        // only if the view already sits away from its pre-layout position.
        int newLeft = postInfo == null ? view.getLeft() : postInfo.left;
        int newTop = postInfo == null ? view.getTop() : postInfo.top;
        boolean animating;
        // A removed holder is queued for removal even if its position changed. A holder that is
        // not removed but has not moved is queued for removal as well.
        if (!viewHolder.isRemoved() && (left != newLeft || top != newTop)) {
            // The view is placed at its new bounds, with its width and height kept, before the
            // move is queued.
            view.layout(newLeft, newTop, view.getWidth() + newLeft, view.getHeight() + newTop);
            animating = defaultAnimator.animateMove(viewHolder, left, top, newLeft, newTop);
        } else {
            defaultAnimator.resetAnimation(viewHolder);
            defaultAnimator.pendingRemovals.add(viewHolder);
            animating = true;
        }
        if (animating) {
            recyclerView.O();
        }
    }
}
