/*
 * Holds an SQL string with its bound arguments and reuses instances through a static pool keyed by
 * capacity. acquire takes the smallest pooled query with room for n arguments or makes a new one.
 * The bind methods record each value and its type in parallel arrays, bindTo replays them onto
 * another statement, and release returns the query to the pool. close does nothing, so only
 * release puts a query back.
 */
package app.work;

import jvm.Checks;
import app.sqlite.BindableStatement;
import app.sqlite.SqlSource;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class SqliteQuery implements SqlSource, BindableStatement, AutoCloseable {

    /**
     * Maps capacity to one idle query; releasing a second query with the same capacity replaces
     * the first. Access is guarded by synchronizing on the map itself.
     */
    public static final TreeMap pool = new TreeMap();

    public volatile String sql;
    public int argCount;
    public final int capacity;
    /**
     * Type code per slot: 1 null, 2 long, 3 double, 4 string, 5 blob. A slot left at 0 was never
     * bound, and bindTo skips it.
     */
    public final int[] bindTypes;
    public final long[] longArgs;
    public final double[] doubleArgs;
    public final String[] stringArgs;
    public final byte[][] blobArgs;

    public SqliteQuery(int n) {
        this.capacity = n;
        // Slots are 1-based like SQL parameters, so index 0 is never used and n + 1 entries are
        // allocated.
        int size = n + 1;
        this.bindTypes = new int[size];
        this.longArgs = new long[size];
        this.doubleArgs = new double[size];
        this.stringArgs = new String[size];
        this.blobArgs = new byte[size][];
    }

    public final void release() {
        TreeMap pool = SqliteQuery.pool;
        synchronized (pool) {
            pool.put(Integer.valueOf(this.capacity), this);
            // Keep the pool small by dropping the largest pooled queries.
            if (pool.size() > 15) {
                // Trims the pool to 10 entries; for example, with 16 pooled, the 6 largest
                // capacities are removed.
                int size = pool.size() - 10;
                Iterator<Integer> iterator = pool.descendingKeySet().iterator();
                Checks.requireNotNullValue(iterator, "queryPool.descendingKeySet().iterator()");
                int i = size - 1;
                while (size > 0) {
                    iterator.next();
                    iterator.remove();
                    size = i;
                    i -= 1;
                }
            }
        }
    }

    @Override
    public final void bindDouble(int index, double value) {
        bindTypes[index] = 3;
        doubleArgs[index] = value;
    }

    @Override
    public final String getSql() {
        String sql = this.sql;
        if (sql == null) {
            throw new IllegalStateException("Required value was null.");
        }
        return sql;
    }

    @Override
    public final void bindTo(BindableStatement statement) {
        // Binds only slots 1 to argCount. acquire does not clear the arrays, so a slot within
        // argCount keeps whatever type and value it last had unless it is bound again.
        for (int i = 1; i <= this.argCount; i++) {
            int col = bindTypes[i];
            if (col == 1) {
                statement.bindNull(i);
            } else if (col == 2) {
                statement.bindLong(i, longArgs[i]);
            } else if (col == 3) {
                statement.bindDouble(i, doubleArgs[i]);
            } else if (col == 4) {
                String arg = stringArgs[i];
                if (arg == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                statement.bindString(arg, i);
            } else if (col == 5) {
                byte[] arg2 = blobArgs[i];
                if (arg2 == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                statement.bindBlob(i, arg2);
            }
        }
    }

    @Override
    public final void close() {
    }

    @Override
    public final void bindBlob(int i, byte[] value) {
        bindTypes[i] = 5;
        blobArgs[i] = value;
    }

    @Override
    public final void bindLong(int i, long value) {
        bindTypes[i] = 2;
        longArgs[i] = value;
    }

    @Override
    public final void bindNull(int i) {
        bindTypes[i] = 1;
    }

    /**
     * Takes the value before the index, the reverse of the other bind methods.
     */
    @Override
    public final void bindString(String value, int i) {
        Checks.requireNotNullParameter(value, "value");
        bindTypes[i] = 4;
        stringArgs[i] = value;
    }

    public static final SqliteQuery acquire(String query, int n) {
        TreeMap pool = SqliteQuery.pool;
        synchronized (pool) {
            // Reuse the smallest pooled query that has room for n arguments.
            Map.Entry entry = pool.ceilingEntry(Integer.valueOf(n));
            // For example, with capacities 4 and 8 pooled, acquire(sql, 5) removes and returns the
            // query of capacity 8, now with argCount 5.
            if (entry != null) {
                pool.remove(entry.getKey());
                SqliteQuery value = (SqliteQuery) entry.getValue();
                value.sql = query;
                value.argCount = n;
                return value;
            }
        }
        // When no pooled query fits, a new one is sized exactly to n.
        SqliteQuery query2 = new SqliteQuery(n);
        query2.sql = query;
        query2.argCount = n;
        return query2;
    }
}
