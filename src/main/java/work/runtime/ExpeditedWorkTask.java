package work.runtime;

import androidx.work.Worker;

import functions.ByteDecoder;
import jvm.FunctionBase;

/**
 * Kind 0 always throws. Any other kind returns the worker's d() result.
 */
public final class ExpeditedWorkTask extends FunctionBase implements ByteDecoder {
    public final int kind;
    public final Worker type;

    public ExpeditedWorkTask(Worker worker, int i) {
        super(0);
        this.kind = i;
        this.type = worker;
    }

    @Override
    public final Object getForegroundInfo2() {
        if (this.kind == 0) {
            Worker worker = this.type;
            // Makes a null worker fail with NullPointerException before the IllegalStateException
            // is built.
            worker.getClass();
            throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for `getForegroundInfo()`");
        }
        Worker worker2 = this.type;
        return worker2.d();
    }
}
