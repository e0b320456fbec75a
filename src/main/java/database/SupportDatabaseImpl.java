package database;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import app.sqlite.SupportDatabase;

/**
 * A SupportDatabase over the framework SQLite open helper for the named database file. The
 * connection is the helper's writable database, opened on first use.
 */
public final class SupportDatabaseImpl implements SupportDatabase {
    public final FrameworkSQLiteOpenHelper helper;

    public SupportDatabaseImpl(Context context, String name, SupportSQLiteOpenHelper.Callback callback,
                               boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.helper = new FrameworkSQLiteOpenHelper(context, name, callback, useNoBackupDirectory,
                allowDataLossOnRecovery);
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        this.helper.setWriteAheadLoggingEnabled(enabled);
    }

    @Override
    public SupportSQLiteDatabase getConnection() {
        return this.helper.getWritableDatabase();
    }

    @Override
    public void close() {
        this.helper.close();
    }
}
