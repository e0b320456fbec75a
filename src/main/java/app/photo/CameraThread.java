package app.photo;

import task.ResultStore;
import threading.TaskRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The camera lock of a CameraController, and the worker that runs its open and close tasks. A
 * started task holds the lock for the whole of its runTask, and startTask returns only once the
 * worker has the lock, so a caller's next acquireLock waits for the task to finish.
 */
public final class CameraThread {
    /**
     * How long acquireLock waits for a running task before it gives up.
     */
    public static final long LOCK_WAIT_MILLIS = 3000L;

    /**
     * True from startTask until the task's runTask has returned; only one task runs at a time.
     */
    public boolean running;
    public TaskRunner worker;
    public ReentrantLock lock;
    public ResultStore pendingTask;
    public CountDownLatch taskLocked;

    /**
     * Takes the lock, waiting at most LOCK_WAIT_MILLIS. false when it could not be had, and then
     * the caller must not call releaseLock.
     */
    public final boolean acquireLock() {
        ReentrantLock lock = this.lock;
        if (lock == null) {
            return false;
        }
        try {
            return lock.tryLock(LOCK_WAIT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public final void releaseLock() {
        lock.unlock();
    }

    /**
     * Runs the task on a new worker thread. false when a task is still running or the thread could
     * not be started.
     */
    public final boolean startTask(ResultStore task) {
        CountDownLatch locked;
        synchronized (this) {
            if (running || lock == null) {
                return false;
            }
            running = true;
            pendingTask = task;
            locked = new CountDownLatch(1);
            taskLocked = locked;
        }
        try {
            new Thread(worker, "CameraThread").start();
        } catch (Throwable e) {
            synchronized (this) {
                running = false;
                pendingTask = null;
            }
            return false;
        }
        try {
            locked.await(LOCK_WAIT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    /**
     * Worker side of startTask: runTask under the lock, then onComplete without it.
     */
    public final void runPendingTask() {
        ResultStore task;
        CountDownLatch locked;
        ReentrantLock lock;
        synchronized (this) {
            task = pendingTask;
            locked = taskLocked;
            lock = this.lock;
        }
        lock.lock();
        locked.countDown();
        try {
            task.runTask();
        } finally {
            synchronized (this) {
                pendingTask = null;
                running = false;
            }
            lock.unlock();
        }
        task.onComplete();
    }
}
