/*
 * Runs one of two noteEditInfo selects, chosen by the kind of `uuid`. With an `ItemId`, it gets
 * every edit row for notes whose group sits on that board. With any other id, it gets the rows of
 * a single note. The `byBoard` flag is fixed once at construction, and listener registration, SQL
 * execution and `toString` all branch on it, so the three always agree.
 */
package app.notes2

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.geo.AbstractId
import app.geo.ItemId

/**
 * NoteEditInfo.sq's two selects: by board (an [ItemId], through the note's group) or by note.
 */
class EditInfoQuery<out T : Any>(
    private val queries: NoteQueries,
    private val uuid: AbstractId,
    mapper: (SqlCursor) -> T,
) : Query<T>(mapper) {
    /**
     * Any `AbstractId` that is not an `ItemId` is treated as a note id.
     */
    private val byBoard: Boolean = uuid is ItemId

    override fun addListener(listener: Listener) {
        if (byBoard) {
            // The board select joins `note` and `group`, so changes to those tables can change its
            // result and must notify too.
            queries.database.addListener("noteEditInfo", "note", "group", listener = listener)
        } else {
            queries.database.addListener("noteEditInfo", listener = listener)
        }
    }

    /**
     * This has to mirror `addListener`'s table list exactly, or a board listener stays registered
     * on `note` and `group`.
     */
    override fun removeListener(listener: Listener) {
        if (byBoard) {
            queries.database.removeListener("noteEditInfo", "note", "group", listener = listener)
        } else {
            queries.database.removeListener("noteEditInfo", listener = listener)
        }
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        if (byBoard) {
            queries.database.executeQuery(-1507021610, """
                |SELECT noteEditInfo.* FROM noteEditInfo
                |JOIN note ON note.uuid = noteEditInfo.noteUuid
                |JOIN `group` ON `group`.uuid = note.groupUuid
                |WHERE `group`.boardUuid = ?
                """.trimMargin(), mapper, 1) {
                // The one placeholder is bound at index 0 with the id's string form.
                bindString(0, uuid.toString())
            }
        } else {
            queries.database.executeQuery(-1318557434, "SELECT * FROM noteEditInfo WHERE noteUuid = ?", mapper, 1) {
                bindString(0, uuid.toString())
            }
        }

    override fun toString(): String = if (byBoard) "NoteEditInfo.sq:selectByBoard" else "NoteEditInfo.sq:selectByNote"
}
