/*
 * A coroutine dispatcher that hands every block to Dispatchers.Default through the shared
 * instance.
 */
package work.runtime;

import jvm.Checks;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class WorkCoroutineDispatcher extends CoroutineDispatcher {
    public static final WorkCoroutineDispatcher instance = new WorkCoroutineDispatcher();
    public static final CoroutineDispatcher dispatcher = Dispatchers.getDefault();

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
        // Always true, so resumed coroutines are always dispatched to the default pool instead of
        // running on the calling thread.
        return !false;
    }
}
