/*
 * A single no-argument function in which kind chooses what invoke builds or runs from payload.
 * Kind 0 compiles a SharedSqliteStatement, 1 builds a SQLite open helper from DatabaseHelper
 * settings, 2 runs a wrapped function, and 3 makes an empty CombineSlot array. Any other kind runs
 * the CancelWorkRunnable.forName runnable for SyncWork inside a WorkDatabase transaction and then
 * reschedules. payload must have the type its kind casts to, or invoke throws ClassCastException.
 */
package app.work;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import androidx.work.impl.WorkDatabase;

import java.io.File;

import app.base.ExecutorHolder;
import app.combine.CombineSlot;
import app.flow.SharedFlowSource;
import app.function.NoArgFunction;
import jvm.Checks;
import app.runtime.FunctionBase;
import app.sqlitedb.DatabaseHelper;
import app.sqlitedb.DatabaseRef;
import app.sqlitedb.OpenHelper;
import app.workmanager.Scheduler;
import app.workmanager.SchedulerLog;

public final class SupplierTask extends FunctionBase implements NoArgFunction {
    public final int kind;
    public final Object payload;

    public SupplierTask(int kind, Object payload) {
        super(0);
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ((SharedSqliteStatement) payload).createStatement();
            case 1: {
                DatabaseHelper config = (DatabaseHelper) payload;
                SQLiteOpenHelper openHelper;
                // The no-backup directory is used only from API 23, only for a named database and
                // only when useNoBackupDirectory is set; otherwise the name is passed through
                // unchanged.
                if (Build.VERSION.SDK_INT >= 23 && config.name != null && config.useNoBackupDirectory) {
                    File noBackupFilesDir = config.context.getNoBackupFilesDir();
                    Checks.requireNotNullValue(noBackupFilesDir, "context.noBackupFilesDir");
                    openHelper = new OpenHelper(config.context, new File(noBackupFilesDir, config.name).getAbsolutePath(), new DatabaseRef(), config.callback, config.allowDataLoss);
                } else {
                    openHelper = new OpenHelper(config.context, config.name, new DatabaseRef(), config.callback, config.allowDataLoss);
                }
                // The write-ahead logging setting is applied to whichever helper was built.
                openHelper.setWriteAheadLoggingEnabled(config.writeAheadLogging);
                return openHelper;
            }
            case 2:
                ((NoArgFunction) (FunctionBase) payload).invoke();
                return ExecutorHolder.INSTANCE;
            case 3:
                // The elements start null; only the length follows the sources array.
                return new CombineSlot[((SharedFlowSource[]) payload).length];
            default: {
                final Scheduler processor = (Scheduler) payload;
                final WorkDatabase workDatabase = processor.workDatabase;
                Checks.requireNotNullValue(workDatabase, "workManagerImpl.workDatabase");
                final Runnable executable = androidx.work.impl.utils.CancelWorkRunnable.forName("SyncWork", processor, false);
                // setTransactionSuccessful() is reached only if run() returns normally;
                // endTransaction() runs either way. reschedule runs only when no exception escaped.
                workDatabase.beginTransaction();
                try {
                    executable.run();
                    workDatabase.setTransactionSuccessful();
                } finally {
                    workDatabase.endTransaction();
                }
                // Runs after endTransaction, outside the transaction.
                SchedulerLog.reschedule(processor.configuration, processor.workDatabase, processor.schedulers);
                return ExecutorHolder.INSTANCE;
            }
        }
    }

    /**
     * Shortcut for kind 2: invoke runs function and returns ExecutorHolder.INSTANCE. function must
     * also be a FunctionBase, or this cast throws.
     */
    public SupplierTask(NoArgFunction function) {
        super(0);
        this.kind = 2;
        this.payload = (FunctionBase) function;
    }
}
