/*
 * Checks whether a board other than the given uuid already uses a name for the same user. execute
 * hands SQLDelight the SQL and three bound parameters through DispatchingLambda. The listener
 * methods subscribe to the board table, so observers are told to re-run the query after board
 * writes.
 */
package app.notes2

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlPreparedStatement
import app.geo.ItemId
import app.note.BoardModel
import app.sync.DispatchingLambda

class BoardNameExistsQuery(
    val database: BoardQueries,
    val name: String,
    val uuid: ItemId,
    val userId: BoardModel?,
    mapper: (SqlCursor) -> Any,
        ) : Query<Any>(mapper) {
    /**
     * In SQL, = NULL never matches, so a null userId switches the comparison to IS; the parameter
     * count stays 3 either way.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = database.database.executeQuery(null,
            "SELECT COUNT(uuid) > 0 FROM board WHERE name = ? AND uuid != ? AND userId ${if (userId == null) "IS" else "=" } ? LIMIT 1",
        mapper, 3, DispatchingLambda(this, 15, database) as SqlPreparedStatement.() -> Unit
    )

    override fun addListener(listener: Query.Listener) {
        database.database.addListener(*arrayOf("board"), listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
        database.database.removeListener(*arrayOf("board"), listener = listener)
    }

    override fun toString(): String {
        return "Board.sq:nameExistsIgnoreBoardId"
    }
}
