package connection;

import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

/**
 * Holds the wrapper last made for a framework database, so FontFileUtil.getOrCreateHolder can reuse
 * it while the same database stays open.
 */
public final class ConnectionHolder {
    public FrameworkSQLiteDatabase connection;
}
