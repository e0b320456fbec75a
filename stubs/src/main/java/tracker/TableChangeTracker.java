package tracker;

import androidx.sqlite.db.SupportSQLiteStatement;

import collection.IterableMap;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the library's table invalidation tracker, whose members are internal to the
 * library. Only ViewTaskRunnable's unused case 17 refers to it.
 */
public abstract class TableChangeTracker {
    public TrackedDatabase database;
    public final AtomicBoolean pendingRefresh = new AtomicBoolean(false);
    public SupportSQLiteStatement cleanupStatement;
    public final IterableMap observers = new IterableMap();

    /** True once the tracking table and its statements are set up. */
    public abstract boolean ensureInitialized();
}
