/*
 * Runs the board list as a SQLDelight query that returns one row per board. Each row holds the
 * board's own columns, a count of its notes, and the size and image columns of one of its notes.
 * The board table is left-joined through group to note and then grouped by board uuid. Listeners
 * sit on all three tables, so a write to any of them marks the query stale.
 */
package app.notes2

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor

/**
 * The mapper is cast to a plain cursor function, so the row type is whatever NoteRowMapper builds.
 */
public class BoardSelectQuery(
    val queries: BoardQueries,
    val includeDeleted: Boolean,
    mapper: NoteRowMapper
) : Query<Any>(mapper as (SqlCursor) -> Any) {
    /**
     * This table list must match the one in removeListener, or a listener added here is never
     * taken off.
     */
    override fun addListener(listener: Query.Listener): Unit = queries.database.addListener(
        *arrayOf("board", "note", "group"),
        listener = listener
    )

    /**
     * COUNT(note.uuid) skips the NULL rows that the left joins produce for empty groups. A board
     * with two groups and one note counts 1, and a board with no groups counts 0. includeDeleted
     * is the only bound parameter. When it is true the first WHERE term passes every board. When
     * it is false, only boards with isDeleted 0 or in the CONFLICT sync state come back.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        queries.database.executeQuery(
            identifier = -1960294498,
            sql = """SELECT
    board.uuid,
    board.thumbnailUuid,
    board.name,
    board.creationDate,
    board.isUneditedWelcomeBoard,
    board.welcomeBoardID,
    board.syncState,
    board.changeTimestamp,
    board.lastSyncedTimestamp,
    board.changeHash,
    board.parentHash,
    board.syncedHash,
    board.isDeleted,
    board.userId,
    board.syncError,
    board.hasLocalModifications,
    COUNT(note.uuid) AS noteCount,

    -- Do not remove this. Since we are doing a GROUP BY, the selected row for the note columns is
    -- arbitrary. In the case of a single-note board with multiple groups, we are not guaranteed to
    -- get the row with the actual note, and may instead get NULL on the note columns (from the empty
    -- groups). SQLite does however ensure that bare columns correspond to the matching row for MIN
    -- and MAX aggregations. In this case, since there is only one non-NULL set of note columns in
    -- the query, we can ensure we get the right one by adding an unused MAX aggregation.
    -- See https://sqlite.org/lang_select.html section 2.3 and related side note ("Bare columns in
    -- an aggregate queries")
    MAX(note.uuid) AS ignored,

    note.uuid AS noteUuid,
    note.contentImageUuid AS noteContentImageUuid,
    note.layoutRotation AS noteRotation,
    note.width AS noteWidth,
    note.height AS noteHeight
FROM board
LEFT JOIN `group` ON `group`.boardUuid = board.uuid
LEFT JOIN note ON note.groupUuid = `group`.uuid
WHERE ? OR (board.isDeleted = 0 OR board.syncState == 'CONFLICT')
GROUP BY board.uuid""",
            mapper = mapper,
            parameters = 1,
            binders = {
                bindBoolean(0, includeDeleted)
            }
        )

    override fun removeListener(listener: Query.Listener) {
        queries.database.removeListener(
            *arrayOf("board", "note", "group"),
            listener = listener
        )
    }

    public override fun toString(): String = "Board.sq:selectAllBoards"
}
