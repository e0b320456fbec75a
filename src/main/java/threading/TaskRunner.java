package threading;

import app.photo.CameraThread;

/**
 * Body of a worker thread; kind tells which owner it works for. Kind 25 is the camera worker: it
 * runs the task handed to its CameraThread. No other kind is used.
 */
public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunner(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((CameraThread) target).runPendingTask();
    }
}
