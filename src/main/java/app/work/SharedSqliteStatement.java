/*
 * Hands out compiled statements for the SQL from getSql, reusing one cached statement when it is
 * free. The cached statement is created on first use by a LazyValue that runs createStatement
 * through SupplierTask kind 0, and acquire gives it to one caller at a time. While it is taken,
 * each caller gets a fresh statement. release must be given the statement returned by acquire.
 */
package app.work;

import androidx.work.impl.WorkDatabase;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.base.LazyValue;
import jvm.Checks;
import app.sqlitedb.CompiledStatement;

public abstract class SharedSqliteStatement {
    public Object database;
    public Object inUse;
    public Object lazyStatement;

    public SharedSqliteStatement(WorkDatabase database) {
        Checks.requireNotNullParameter(database, "database");
        this.database = database;
        this.inUse = new AtomicBoolean(false);
        this.lazyStatement = new LazyValue(new SupplierTask(0, this));
    }

    /**
     * Returns true for the same reference, or for a Set of equal size that contains all of obj's
     * elements; for example, {1,2} and {2,1} are equal. A null or incompatible element makes
     * containsAll throw, which yields false.
     */
    public static boolean setEquals(Set set, Object obj) {
        if (set == obj) {
            return true;
        }
        if (obj instanceof Set) {
            Set set2 = (Set) obj;
            try {
                if (set.size() == set2.size() && set.containsAll(set2)) {
                    return true;
                }
                return false;
            } catch (NullPointerException | ClassCastException ignored) {
                return false;
            }
        }
        return false;
    }

    public CompiledStatement acquire() {
        ((WorkDatabase) this.database).a();
        // compareAndSet lets exactly one caller claim the cached statement; the others fall
        // through to a newly compiled statement.
        if (((AtomicBoolean) this.inUse).compareAndSet(false, true)) {
            return (CompiledStatement) getLazyStatement();
        }
        return createStatement();
    }

    public CompiledStatement createStatement() {
        String sql = getSql();
        WorkDatabase db = (WorkDatabase) this.database;
        db.getClass();
        db.a();
        db.b();
        return db.h().k().c(sql);
    }

    public CompiledStatement getLazyStatement() {
        return (CompiledStatement) ((LazyValue) this.lazyStatement).getValue();
    }

    public abstract String getSql();

    public void release(CompiledStatement statement) {
        Checks.requireNotNullParameter(statement, "statement");
        // Only the cached statement clears inUse; releasing a fresh statement changes nothing.
        if (statement == getLazyStatement()) {
            ((AtomicBoolean) this.inUse).set(false);
        }
    }

    public abstract void clear();

    public abstract Map getColumnMap();

    public abstract int getColumnCount();

    public abstract Object setValueAt(int index, Object value);

    public abstract void removeAt(int index);

    public abstract void put(Object key, Object value);

    public abstract int getIndex(Object key);

    public abstract int indexOf(Object value);

    public abstract Object getValue(int column, int offset);

    /**
     * Fills one value per column at the given offset. A too-short array is replaced by a new one
     * of the same element type, and a longer one gets null after the last value; for example, 3
     * columns written into an array of length 5 fill indexes 0 to 2, set index 3 to null and leave
     * index 4 untouched.
     */
    public Object[] fillArray(int offset, Object[] array) {
        int columnCount = getColumnCount();
        if (array.length < columnCount) {
            Class<?> componentType = array.getClass().getComponentType();
            array = (Object[]) Array.newInstance(componentType, columnCount);
        }
        for (int column = 0; column < columnCount; column++) {
            array[column] = getValue(column, offset);
        }
        if (array.length > columnCount) {
            array[columnCount] = null;
        }
        return array;
    }

    /**
     * Leaves database, inUse and lazyStatement null, so acquire, createStatement and release need
     * the other constructor.
     */
    public SharedSqliteStatement() {
    }
}
