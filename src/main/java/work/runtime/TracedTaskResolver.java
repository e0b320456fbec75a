package work.runtime;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

/**
 * Starts the traced block on the executor once the future's completer is attached. The block runs
 * as ActionRunnable kind 0, which posts the outcome to liveData and completes the future with it.
 */
public final class TracedTaskResolver implements CallbackToFutureAdapter.Resolver {
    public final Executor executor;
    public final Clock tracer;
    public final String label;
    public final Function0 block;
    public final MutableLiveData liveData;

    public TracedTaskResolver(Executor executor, Clock tracer, String label, Function0 block, MutableLiveData liveData) {
        this.executor = executor;
        this.tracer = tracer;
        this.label = label;
        this.block = block;
        this.liveData = liveData;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        this.executor.execute(new ActionRunnable(this.tracer, this.label, this.block, this.liveData, completer, 0));
        return kotlin.Unit.INSTANCE;
    }
}
