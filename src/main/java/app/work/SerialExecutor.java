/*
 * Executor that runs submitted tasks one at a time, in submission order, on a wrapped executor.
 * Each task is wrapped in a LaunchHolder that holds this executor and is put in the tasks queue.
 * scheduleNext hands a task to the delegate only while none is active. The lock guards tasks and
 * active. mode records which constructor was used and picks the matching path in execute and
 * scheduleNext.
 */
package app.work;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import app.photo.LaunchHolder;
import jvm.Checks;

public final class SerialExecutor implements Executor {
    /**
     * The task last handed to the delegate. It becomes null when the queue was empty at the last
     * poll, which lets the next execute start a task at once.
     */
    public Runnable active;
    public final Executor executor;
    public final Object lock;
    public final int mode;
    public final ArrayDeque tasks;

    public SerialExecutor(Executor executor) {
        this.mode = 0;
        Checks.requireNotNullParameter(executor, "executor");
        this.executor = executor;
        this.tasks = new ArrayDeque();
        this.lock = new Object();
    }

    public SerialExecutor(ExecutorService executorService) {
        this.mode = 1;
        this.executor = executorService;
        this.tasks = new ArrayDeque();
        this.lock = new Object();
    }

    private final void enqueue(final Runnable runnable) {
        Checks.requireNotNullParameter(runnable, "command");
        synchronized (this.lock) {
            this.tasks.offer(new LaunchHolder(12, this, runnable));
            // Otherwise the new task waits in tasks until scheduleNext polls it.
            if (this.active == null) {
                scheduleNext();
            }
        }
    }

    /**
     * Counts only queued tasks. The running task was already polled out, so a single running task
     * reports false.
     */
    public boolean hasPending() {
        boolean pending;
        synchronized (this.lock) {
            pending = !this.tasks.isEmpty();
        }
        return pending;
    }

    public final void scheduleNext() {
        switch (this.mode) {
            case 0:
                synchronized (this.lock) {
                    Object poll = this.tasks.poll();
                    this.active = (Runnable) poll;
                    if (poll != null) {
                        this.executor.execute((Runnable) poll);
                    }
                }
                return;
            default:
                // Mode 1 polls without taking the lock here; when called from execute, it already
                // runs inside the lock.
                Object poll2 = this.tasks.poll();
                this.active = (Runnable) poll2;
                if (poll2 != null) {
                    ((ExecutorService) this.executor).execute((Runnable) poll2);
                    return;
                }
                return;
        }
    }

    @Override // java.util.concurrent.Executor
    public final void execute(final Runnable runnable) {
        switch (this.mode) {
            case 0:
                enqueue(runnable);
                return;
            default:
                synchronized (this.lock) {
                    this.tasks.add(new LaunchHolder(12, this, runnable));
                    if (this.active == null) {
                        scheduleNext();
                    }
                }
                return;
        }
    }
}
