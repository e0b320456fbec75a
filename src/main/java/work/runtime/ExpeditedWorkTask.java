/*
 * A Function0 wrapping a Worker that either supplies the worker's foreground info or rejects the
 * expedited request, as kind selects.
 */
package work.runtime;

import androidx.work.Worker;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Kind 0 always throws. Any other kind returns the worker's getForegroundInfo() result.
 */
public final class ExpeditedWorkTask extends Lambda implements Function0 {
    public final int kind;
    public final Worker type;

    public ExpeditedWorkTask(Worker worker, int i) {
        super(0);
        this.kind = i;
        this.type = worker;
    }

    @Override
    public final Object invoke() {
        if (this.kind == 0) {
            Worker worker = this.type;
            // Throws NullPointerException instead when the worker is null.
            worker.getClass();
            throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for `getForegroundInfo()`");
        }
        Worker worker2 = this.type;
        return worker2.getForegroundInfo();
    }
}
