package recycler;

import java.util.ArrayList;

/**
 * Starts one batch of queued item animations (kind 0 moves, 1 changes, 2 additions). Stand-in for
 * a library type: the batch is dropped from the animator's list of running batches.
 */
public final class PendingAnimationRunner implements Runnable {
    public final StandardItemAnimator animator;
    public final ArrayList batch;
    public final int kind;

    public PendingAnimationRunner(StandardItemAnimator animator, ArrayList batch, int kind) {
        this.animator = animator;
        this.batch = batch;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                animator.movesList.remove(batch);
                break;
            case 1:
                animator.changesList.remove(batch);
                break;
            default:
                animator.additionsList.remove(batch);
                break;
        }
        batch.clear();
    }
}
