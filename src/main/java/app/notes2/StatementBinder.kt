/*
 * A function object fills the parameters of a prepared SqlStatement from the fields of a query
 * object when invoked. The kind number picks the class that source is cast to and the adapter on
 * owner that encodes each id to a string. Positions start at 0. Single-id branches write position
 * 0, or positions 0 and 1. List and set branches write one parameter per element in iteration
 * order. A kind that does not match the real class of source fails with ClassCastException at the
 * cast, before anything is bound.
 */
package app.notes2

import app.note.BoardModel
import app.geo.FolderId
import app.geo.ItemId
import app.geo.SyncId
import app.sql.ColumnAdapter
import app.cash.sqldelight.Query
import app.sql.SqlStatement

// Binds the arguments of the query selected by kind.
class StatementBinder : Function1<SqlStatement, Unit> {
    /**
     * Values 0 to 28 have their own branches; any other value, negative ones included, falls to
     * the else branch and is read as a NoteGroupQuery.
     */
    val kind: Int
    /**
     * Supplies the column adapters used for encoding; they are read from owner on every invoke,
     * not captured at construction.
     */
    val owner: NoteDao
    /**
     * Must be an instance of the class the chosen kind casts to.
     */
    val source: Query<*>

    constructor(source: Query<*>, owner: NoteDao, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.source = source
    }

    /**
     * Sets the same three fields as the first constructor; only the parameter order differs, so
     * callers may pass owner and source either way round.
     */
    constructor(owner: NoteDao, source: Query<*>, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.source = source
    }

    /**
     * Every adapter is force-cast to ColumnAdapter<Any, Any> and its result is cast to String, so
     * an adapter that encodes to anything else throws here.
     */
    override fun invoke(statement: SqlStatement) {
        when (kind) {
            0 -> {
                val q = source as NoteQuery
                // Kinds 0, 3, 8, 12, 13, 17 and 19 all run this same binding: the note uuid is
                // encoded through liveNotes.kind.
                statement.bindString(0, (owner.liveNotes.kind as ColumnAdapter<Any, Any>).encode(q.noteUuid) as String)
            }
            1 -> {
                val q = source as NoteSelectQuery
                // Kinds 1, 10, 14, 20, 22, 23, 24, 26 and 27 share this binding: boardUuid is
                // encoded through noteAdapter.adapter.
                statement.bindString(0, (owner.noteAdapter.adapter as ColumnAdapter<Any, Any>).encode(q.boardUuid) as String)
            }
            2 -> {
                val q = source as BoardNoteOcrQuery
                // Position 0 takes argument cast to SyncId; position 1 takes userId encoded
                // through liveGroups.adapter, or SQL NULL when userId is null.
                statement.bindString(0, (owner.liveNotes.kind as ColumnAdapter<Any, Any>).encode(q.argument as SyncId) as String)
                val board = q.userId as BoardModel?
                statement.bindString(1, if (board != null) (owner.liveGroups.adapter as ColumnAdapter<Any, Any>).encode(board) as String else null)
            }
            3 -> {
                val q = source as NoteQuery
                statement.bindString(0, (owner.liveNotes.kind as ColumnAdapter<Any, Any>).encode(q.noteUuid) as String)
            }
            4 -> {
                val q = source as BoardNoteUuidsQuery
                // Kinds 4 and 7 are identical. With three ids, parameters 0, 1 and 2 are bound,
                // and an empty list binds nothing.
                q.boardUuids.forEachIndexed { i, element ->
                    val itemId = element as ItemId
                    statement.bindString(i, (owner.noteAdapter.adapter as ColumnAdapter<Any, Any>).encode(itemId) as String)
                }
            }
            5 -> {
                // Argument must be a Set here, and the set's iteration order decides which element
                // lands at which position.
                val q = source as ObservedQuery
                (q.argument as Set<*>).forEachIndexed { i, element ->
                    var s: String? = null
                    val folderId = element as FolderId?
                    if (folderId != null) {
                        // This branch encodes with liveNotes.adapter, not liveNotes.kind as the
                        // single-note branches do.
                        s = (owner.liveNotes.adapter as ColumnAdapter<Any, Any>).encode(folderId) as String
                    }
                    // A null element binds SQL NULL at its position instead of being skipped, so
                    // positions stay aligned with the set size.
                    statement.bindString(i, s)
                }
            }
            6 -> {
                val q = source as OcrNotesQuery
                val uuids = q.uuids
                uuids.forEachIndexed { i, element ->
                    val syncId = element as SyncId
                    statement.bindString(i, (owner.liveNotes.kind as ColumnAdapter<Any, Any>).encode(syncId) as String)
                }
                // The flags follow the ids. With 2 uuids, the ids take positions 0 and 1, hasEdits
                // takes 2 and hasLayout takes 3, so the statement needs n + 2 placeholders.
                statement.bindBoolean(uuids.size, q.hasEdits)
                statement.bindBoolean(uuids.size + 1, q.hasLayout)
            }
            7 -> {
                val q = source as BoardNoteUuidsQuery
                q.boardUuids.forEachIndexed { i, element ->
                    val itemId = element as ItemId
                    statement.bindString(i, (owner.noteAdapter.adapter as ColumnAdapter<Any, Any>).encode(itemId) as String)
                }
            }
            8 -> {
                val q = source as NoteQuery
                statement.bindString(0, (owner.liveNotes.kind as ColumnAdapter<Any, Any>).encode(q.noteUuid) as String)
            }
            9 -> {
                val q = source as BoardNoteUuidsQuery
                q.boardUuids.forEachIndexed { i, element ->
                    val syncId = element as SyncId
                    // Kind 9 reads the same query class as kinds 4 and 7, but it casts the
                    // elements to SyncId and encodes them with liveNotes.kind.
                    statement.bindString(i, (owner.liveNotes.kind as ColumnAdapter<Any, Any>).encode(syncId) as String)
                }
            }
            10 -> {
                val q = source as NoteSelectQuery
                statement.bindString(0, (owner.noteAdapter.adapter as ColumnAdapter<Any, Any>).encode(q.boardUuid) as String)
            }
            11 -> {
                val q = source as CaptureNotesQuery
                val captureUuid = q.captureUuid
                // Kinds 11 and 16 are identical; a null captureUuid binds SQL NULL.
                statement.bindString(0, if (captureUuid != null) (owner.liveNotes.adapter as ColumnAdapter<Any, Any>).encode(captureUuid) as String else null)
            }
            12 -> {
                val q = source as NoteQuery
                statement.bindString(0, (owner.liveNotes.kind as ColumnAdapter<Any, Any>).encode(q.noteUuid) as String)
            }
            13 -> {
                val q = source as NoteQuery
                statement.bindString(0, (owner.liveNotes.kind as ColumnAdapter<Any, Any>).encode(q.noteUuid) as String)
            }
            14 -> {
                val q = source as NoteSelectQuery
                statement.bindString(0, (owner.noteAdapter.adapter as ColumnAdapter<Any, Any>).encode(q.boardUuid) as String)
            }
            15 -> {
                val q = source as ObservedQuery
                // ObservedQuery also serves kind 5, where argument is a Set; here the same field
                // must hold a BoardModel or null.
                val board = q.argument as BoardModel?
                statement.bindString(0, if (board != null) (owner.liveGroups.adapter as ColumnAdapter<Any, Any>).encode(board) as String else null)
            }
            16 -> {
                val q = source as CaptureNotesQuery
                val captureUuid = q.captureUuid
                statement.bindString(0, if (captureUuid != null) (owner.liveNotes.adapter as ColumnAdapter<Any, Any>).encode(captureUuid) as String else null)
            }
            17 -> {
                val q = source as NoteQuery
                statement.bindString(0, (owner.liveNotes.kind as ColumnAdapter<Any, Any>).encode(q.noteUuid) as String)
            }
            18 -> {
                val q = source as NoteGroupQuery
                // Kinds 18, 21 and 25 and the else branch all bind groupUuid through
                // liveNotes.groupAdapter.
                statement.bindString(0, (owner.liveNotes.groupAdapter as ColumnAdapter<Any, Any>).encode(q.groupUuid) as String)
            }
            19 -> {
                val q = source as NoteQuery
                statement.bindString(0, (owner.liveNotes.kind as ColumnAdapter<Any, Any>).encode(q.noteUuid) as String)
            }
            20 -> {
                val q = source as NoteSelectQuery
                statement.bindString(0, (owner.noteAdapter.adapter as ColumnAdapter<Any, Any>).encode(q.boardUuid) as String)
            }
            21 -> {
                val q = source as NoteGroupQuery
                statement.bindString(0, (owner.liveNotes.groupAdapter as ColumnAdapter<Any, Any>).encode(q.groupUuid) as String)
            }
            22 -> {
                val q = source as NoteSelectQuery
                statement.bindString(0, (owner.noteAdapter.adapter as ColumnAdapter<Any, Any>).encode(q.boardUuid) as String)
            }
            23 -> {
                val q = source as NoteSelectQuery
                statement.bindString(0, (owner.noteAdapter.adapter as ColumnAdapter<Any, Any>).encode(q.boardUuid) as String)
            }
            24 -> {
                val q = source as NoteSelectQuery
                statement.bindString(0, (owner.noteAdapter.adapter as ColumnAdapter<Any, Any>).encode(q.boardUuid) as String)
            }
            25 -> {
                val q = source as NoteGroupQuery
                statement.bindString(0, (owner.liveNotes.groupAdapter as ColumnAdapter<Any, Any>).encode(q.groupUuid) as String)
            }
            26 -> {
                val q = source as NoteSelectQuery
                statement.bindString(0, (owner.noteAdapter.adapter as ColumnAdapter<Any, Any>).encode(q.boardUuid) as String)
            }
            27 -> {
                val q = source as NoteSelectQuery
                statement.bindString(0, (owner.noteAdapter.adapter as ColumnAdapter<Any, Any>).encode(q.boardUuid) as String)
            }
            28 -> {
                val q = source as NoteSelectQuery
                // The board id is encoded once and bound to both positions, for a statement that
                // uses it twice.
                val s = (owner.noteAdapter.adapter as ColumnAdapter<Any, Any>).encode(q.boardUuid) as String
                statement.bindString(0, s)
                statement.bindString(1, s)
            }
            else -> {
                // Any kind outside 0 to 28 lands here, so an unexpected kind shows up as a cast
                // failure only when source is not a NoteGroupQuery.
                val q = source as NoteGroupQuery
                statement.bindString(0, (owner.liveNotes.groupAdapter as ColumnAdapter<Any, Any>).encode(q.groupUuid) as String)
            }
        }
    }
}
