package executor;

/**
 * Stand-in for the library's main thread task executor; only ViewTaskRunnable's unused case 21
 * refers to it.
 */
public final class MainThreadExecutor {
    private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();
    public final Object delegate = new Object();

    public static MainThreadExecutor getInstance() {
        return INSTANCE;
    }
}
