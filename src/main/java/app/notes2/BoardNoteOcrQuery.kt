/*
 * Serves four read-only SQLDelight queries from one class, chosen by the variant field: whether a
 * board exists for a user, whether a board name is taken for a user, whether a note is reachable
 * through its group's board for a user, and which OCR requests belong to a board's notes or group
 * titles. Each constructor fixes the variant and stores two bind values, and execute, the listener
 * methods and toString all switch on that same variant. The stored database must match the type
 * its variant casts it to, or the cast throws ClassCastException.
 */
package app.notes2

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.geo.ItemId
import app.geo.ItemId
import app.sync.DispatchingLambda
import app.user.UserId

class BoardNoteOcrQuery : Query<Any> {

    val database: TransacterImpl
    /**
     * Holds the first bind value: a uuid for variants 0, 2 and 3, or the board name for variant 1.
     */
    val argument: Comparable<*>
    /**
     * Holds the second bind value; for variant 3 it is a board uuid, not a user id.
     */
    val userId: ItemId?
    val variant: Int

    // Variant 0 checks a board for a user, variant 2 a note for a user
    constructor(
        database: TransacterImpl,
        uuid: ItemId,
        userId: UserId?,
        mapper: (SqlCursor) -> Any,
        variant: Int
            ) : super(mapper) {
        this.variant = variant
        this.database = database
        this.argument = uuid
        this.userId = userId
    }

    /**
     * Always variant 1, the name check; a null userId selects IS instead of = in its SQL.
     */
    constructor(
        database: BoardQueries,
        name: String,
        userId: UserId?,
        mapper: Destination
            ) : super(mapper) {
        variant = 1
        this.database = database
        this.argument = name
        this.userId = userId
    }
    /**
     * Always variant 3; the two board uuids fill the two boardUuid placeholders of the export
     * query.
     */
    constructor(
        database: QueryBindings,
        boardUuid: ItemId,
        boardUuid_: ItemId,
        mapper: MappingLambda
            ) : super(mapper) {
        variant = 3
        this.database = database
        this.argument = boardUuid
        this.userId = boardUuid_
    }

    /**
     * Any variant value other than 0, 1 and 2 falls to the OCR export branch.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = when (variant) {
        0 -> (database as BoardQueries).driver.executeQuery(null,"SELECT EXISTS (SELECT 1 FROM board WHERE uuid = ? AND userId ${if (userId == null) "IS" else "=" } ?)", mapper, 2,
            DispatchingLambda(database, 14, this)
        )
        1 -> (database as BoardQueries).driver.executeQuery(null,"SELECT COUNT(uuid) > 0 FROM board WHERE name = ? AND userId ${if (userId == null) "IS" else "=" } ? LIMIT 1", mapper, 2,
                                                                                    DispatchingLambda(this, 16, database)
        )
        // Walks from note to group to board with nested EXISTS, so a note counts only when its
        // board belongs to the user; only two parameters, the note uuid and the user id, are
        // bound.
        2 -> (database as NoteDao).driver.executeQuery(null,"""
                |SELECT EXISTS (
                |    SELECT 1 FROM note WHERE uuid = ? AND EXISTS (
                |        SELECT 1 FROM `group` WHERE `group`.uuid = note.groupUuid AND EXISTS (
                |            SELECT 1 FROM board WHERE board.uuid = `group`.boardUuid AND board.userId ${if (userId == null) "IS" else "=" } ?)))
                """.trimMargin(), mapper, 2, NoteQueryBinder(database,
                                                                                    this, 2))
        else -> (database as QueryBindings).driver.executeQuery(51224598,"""SELECT ocrRequest.*
FROM ocrRequest
WHERE
    uuid IN (
        SELECT DISTINCT noteOcrInfo.requestUuid
        FROM noteOcrInfo
        INNER JOIN note ON note.uuid = noteOcrInfo.noteUuid
        INNER JOIN `group` ON `group`.uuid = note.groupUuid
        WHERE `group`.boardUuid = ?
    ) OR
    uuid IN (
        SELECT DISTINCT groupTitleNoteOcrInfo.requestUuid
        FROM groupTitleNoteOcrInfo
        INNER JOIN `group` ON `group`.uuid = groupTitleNoteOcrInfo.groupUuid
        WHERE `group`.boardUuid = ?
    )""", mapper, 2, MappingLambda(database, 3,
                                             this)
        )
    }

    /**
     * Each table list names the tables its query reads, so a write to any of them makes observers
     * re-run it; variant 2 also watches group and board.
     */
    override fun addListener(listener: Query.Listener) {
        when (variant) {
            0 ->(database as BoardQueries).driver.addListener(*arrayOf( "board"), listener = listener)
            1 -> (database as BoardQueries).driver.addListener(*arrayOf("board"), listener = listener)
            2 -> (database as NoteDao).driver.addListener(*arrayOf( "note", "group", "board"), listener = listener)
            else -> (database as QueryBindings).driver.addListener(*arrayOf("ocrRequest", "noteOcrInfo", "note", "group", "groupTitleNoteOcrInfo"), listener = listener)
        }
    }

    override fun removeListener(listener: Query.Listener) {
        when (variant) {
            0 -> (database as BoardQueries).driver.removeListener(*arrayOf( "board"), listener = listener)
            1 -> (database as BoardQueries).driver.removeListener(*arrayOf("board"), listener = listener)
            2 -> (database as NoteDao).driver.removeListener(*arrayOf( "note", "group", "board"), listener = listener)
            else -> (database as QueryBindings).driver.removeListener(*arrayOf("ocrRequest", "noteOcrInfo", "note", "group", "groupTitleNoteOcrInfo"), listener = listener)
        }
    }

    override fun toString(): String {
        return when (variant) {
            0 ->  "Board.sq:isBoardExistsForUser"
            1 ->  "Board.sq:nameExists"
            2 ->  "Note.sq:isNoteExistsForUser"
            else -> "OcrRequest.sq:selectOcrRequestsForExport"
        }
    }
}
