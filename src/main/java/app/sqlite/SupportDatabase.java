/*
 * Closeable database wrapper that toggles write-ahead logging and exposes its
 * SupportSQLiteDatabase connection.
 */
package app.sqlite;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.Closeable;

public interface SupportDatabase extends Closeable {
    void setWriteAheadLoggingEnabled(boolean enabled);

    SupportSQLiteDatabase getConnection();
}
