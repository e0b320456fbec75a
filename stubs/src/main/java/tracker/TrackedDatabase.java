package tracker;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Stand-in for the library database whose close lock the invalidation check holds.
 */
public abstract class TrackedDatabase {
    public final ReentrantReadWriteLock closeLock = new ReentrantReadWriteLock();

    public abstract SupportSQLiteOpenHelper getOpenHelper();

    public abstract Cursor query(SupportSQLiteQuery query);
}
