/*
 * A ThreadFactory that names each thread with a prefix chosen by the flag and a counter kept per
 * factory.
 */
package work.runtime;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import jvm.Checks;

public final class NamedThreadFactory implements ThreadFactory {
    public final boolean useWmPrefix;
    public final AtomicInteger threadCount;
    public NamedThreadFactory(boolean useWmPrefix) {
        this.useWmPrefix = useWmPrefix;
        this.threadCount = new AtomicInteger(0);
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        Checks.checkParameterNotNull(runnable, "runnable");
        String str = this.useWmPrefix ? "WM.task-" : "androidx.work-";
        // incrementAndGet starts numbering at 1 and gives concurrent callers distinct numbers:
        // "WM.task-1", "WM.task-2" and so on.
        return new Thread(runnable, new StringBuilder(str).append(this.threadCount.incrementAndGet()).toString());
    }
}
