/*
 * Folds the rows of a title note query into an insertion-ordered map keyed by each note's group
 * id, and wraps that map in a QueryResult for the query's execute call.
 */
package app.board

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.content.GroupId
import app.notes2.GroupTitleNote
import app.notes2.ObservedQuery
import java.util.LinkedHashMap

/**
 * Kind 0 maps each group to its title note row; any other kind maps each group to the title note id.
 */
class NoteMapBuilder(
    val source: ObservedQuery<*>,
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val cursor = p1 as SqlCursor
            val map = LinkedHashMap<GroupId, GroupTitleNote>()
            while (cursor.next().value) {
                val note = source.mapper(cursor) as GroupTitleNote
                // A later row for the same group overwrites the earlier value but keeps the key's
                // first insertion position.
                map[note.groupId] = note
            }
            QueryResult.Value(map)
        }
        else -> {
            val cursor = p1 as SqlCursor
            val map = LinkedHashMap<GroupId, Any?>()
            while (cursor.next().value) {
                val note = source.mapper(cursor) as GroupTitleNote
                // Only the note id is kept, so the whole row is discarded after mapping.
                map[note.groupId] = note.noteId
            }
            QueryResult.Value(map)
        }
    }
}
