package task;

/**
 * A unit of work handed to a worker thread (app.photo.CameraThread.startTask). runTask runs on the
 * worker while it holds the task's lock; onComplete runs on the same thread once the lock is free
 * again, so listeners it calls may take the lock themselves.
 */
public abstract class ResultStore {

    /**
     * The work itself, run with the lock held.
     */
    public abstract void runTask();

    /**
     * Reports the outcome of runTask, run after the lock is released.
     */
    public abstract void onComplete();
}
