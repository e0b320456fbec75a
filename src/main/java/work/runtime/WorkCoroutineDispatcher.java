package work.runtime;

import coroutinecore.CoroutineContext;
import coroutines.DispatcherProvider;
import coroutines.TaskDispatcher;
import jvm.Checks;
import scheduling.SchedulingDispatcher;

public final class WorkCoroutineDispatcher extends TaskDispatcher {
    public static final WorkCoroutineDispatcher instance = new WorkCoroutineDispatcher();
    /**
     * Every dispatch goes to the default scheduling dispatcher.
     */
    public static final SchedulingDispatcher dispatcher = DispatcherProvider.defaultDispatcher;

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        Checks.checkParameterNotNull(coroutineContext, "context");
        Checks.checkParameterNotNull(runnable, "block");
        dispatcher.dispatch(coroutineContext, runnable);
    }

    @Override
    public final boolean isDispatchNeeded(CoroutineContext coroutineContext) {
        Checks.checkParameterNotNull(coroutineContext, "context");
        dispatcher.getClass();
        // Always true, so blocks are never run inline on the calling thread.
        return !false;
    }
}
