/*
 * Closeable program binding blob, double, null, string or long values by parameter index.
 */
package app.database;

import java.io.Closeable;

public interface SqliteProgram extends Closeable {
    void bindBlob(int index, byte[] value);

    void bindDouble(double value, int index);

    void bindNull(int index);

    void bindString(int index, String value);

    void bindLong(int index, long value);
}
