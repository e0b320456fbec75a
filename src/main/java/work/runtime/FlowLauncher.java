package work.runtime;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;

/**
 * Runs the suspending block in a coroutine of context once the future's completer is attached,
 * and completes the future with the block's result, its failure, or as cancelled. Cancelling the
 * future cancels the context's job when it has one. start is a CoroutineStart code (ordinal + 1,
 * 1 for DEFAULT).
 */
public final class FlowLauncher implements CallbackToFutureAdapter.Resolver {
    public final CoroutineContext context;
    public final int start;
    public final Function2 block;

    public FlowLauncher(CoroutineContext context, int start, Function2 block) {
        this.context = context;
        this.start = start;
        this.block = block;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        final Job job = this.context.get(Job.Key);
        completer.addCancellationListener(() -> {
            if (job != null) {
                job.cancel((CancellationException) null);
            }
        }, Runnable::run);
        final Deferred deferred = BuildersKt.async(CoroutineScopeKt.CoroutineScope(this.context),
                EmptyCoroutineContext.INSTANCE, CoroutineStart.values()[this.start - 1], this.block);
        deferred.invokeOnCompletion(cause -> {
            if (cause == null) {
                completer.set(deferred.getCompleted());
            } else if (cause instanceof CancellationException) {
                completer.setCancelled();
            } else {
                completer.setException(cause);
            }
            return Unit.INSTANCE;
        });
        return deferred;
    }
}
