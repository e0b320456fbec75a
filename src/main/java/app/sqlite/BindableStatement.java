/*
 * Binds typed values to statement parameters by index; only bindString takes the value first.
 */
package app.sqlite;

import java.io.Closeable;

public interface BindableStatement extends Closeable {
    void bindBlob(int index, byte[] value);

    void bindString(String value, int index);

    void bindNull(int index);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);
}
