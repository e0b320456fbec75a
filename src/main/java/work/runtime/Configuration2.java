/*
 * Holds fixed runtime settings, all set once in the constructor: two executors from WorkerUtils,
 * the default coroutine dispatcher, Clock instances and numeric limits.
 */
package work.runtime;

import android.os.Build;

import app.dispatch.ActionDispatcher;
import app.dispatch.WorkerUtils;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import java.util.concurrent.ExecutorService;

public final class Configuration2 {
    public final ExecutorService serialExecutor;

    public final CoroutineDispatcher coroutineDispatcher;

    public final ExecutorService backgroundExecutor;
    public final Clock tracer;
    public final Clock defaultTracer;
    public final Clock clockTracer;
    public final ActionDispatcher clock;

    public final Clock tracerFactory;
    public final int minThreads;
    public final int maxThreads;
    public final int jobSchedulerLimit;
    public final int maxSchedulerRetries;
    public final boolean isDefaultEnabled;


    public Configuration2(Clock tracer) {
        // Built with flag false here and with true for backgroundExecutor below; each call builds
        // a separate executor.
        this.serialExecutor = WorkerUtils.createDefaultExecutor(false);
        this.coroutineDispatcher = Dispatchers.getDefault();
        this.backgroundExecutor = WorkerUtils.createDefaultExecutor(true);
        // tracer and tracerFactory each get their own new Clock, while defaultTracer and
        // clockTracer use Clock's static instances.
        this.tracer = new Clock(0);
        this.defaultTracer = Clock.DEFAULT;
        this.clockTracer = Clock.ALTERNATE;
        this.clock = new ActionDispatcher(25);
        this.minThreads = 4;
        this.maxThreads = Integer.MAX_VALUE;
        // 10 on API 23 and 20 on every other version.
        this.jobSchedulerLimit = Build.VERSION.SDK_INT == 23 ? 10 : 20;
        this.maxSchedulerRetries = 8;
        this.isDefaultEnabled = true;
        this.tracerFactory = new Clock(0);
    }
}
