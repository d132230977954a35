/*
 * Closeable helper exposing getDatabase and a write-ahead-logging toggle.
 */
package app.database;

import java.io.Closeable;

import w4.b_2;

public interface OpenHelper extends Closeable {
    b_2 getDatabase();

    void setWriteAheadLoggingEnabled(boolean enabled);
}
