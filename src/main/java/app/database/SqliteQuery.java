/*
 * Query supplying its SQL text and binding its arguments onto a SqliteProgram.
 */
package app.database;

public interface SqliteQuery {
    void bindTo(SqliteProgram program);

    String getSql();
}
