package work.runtime;

/**
 * Work-runtime configuration object chosen by kind. Configuration2 keeps its tracer and its
 * default factories as instances, and WorkSpecDao.startTracedTask returns one as the handle of the
 * task it launched. No kind carries behaviour of its own: ActionRunnable only requires the tracer
 * to be non-null.
 */
public final class Clock {

    public static final Clock DEFAULT = new Clock(1);

    public static final Clock ALTERNATE = new Clock(2);

    public final int kind;

    public Clock(int kind) {
        this.kind = kind;
    }
}
