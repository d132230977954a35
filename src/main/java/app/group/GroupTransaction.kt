/*
 * Supplies transaction bodies that load one group by id, with kind choosing the result. Kind 0
 * builds a Group from the group row, its note rows and an optional title note id. Kind 1 builds a
 * NoteGroup from the same row, layout rows for its notes and an overlay. Any other kind builds an
 * OverlayController from the title note and its optional edit info. Kind 1 gets its overlay from a
 * nested transactionWithResult using kind 2. Each kind returns null when its main row is absent.
 */
package app.group

import app.cash.sqldelight.TransactionWithReturn
import app.cash.sqldelight.db.QueryResult
import cursors.CursorCollector
import app.persistence.Database
import database.AppDatabase
import details.Group
import java.util.ArrayList
import java.util.Collections
import app.board.layout.GroupState
import model.GroupTitleState
import app.board.layout.NoteGroup
import app.board.layout.OverlayController
import app.geo.NoteId
import app.geo.SyncId
import app.notes2.ContentImageMapper
import queries.EditRowFactory
import app.notes2.EntityFactory
import queries.GroupNoteQuery
import app.notes2.GroupQuery
import queries.GroupRow
import app.notes2.GroupTitleNote
import app.notes2.GroupTitleNoteEditInfo
import queries.GroupTitleNoteEditInfoQuery
import app.notes2.GroupTitleNoteQuery
import app.notes2.LayoutRowFactory
import app.notes2.NoteFactory
import app.notes2.NoteRowFactory
import app.notes2.RowAdapter
import app.notes2.RowMapper
import queries.TitleRowFactory
import util.randomUuid
import app.content.ParcelableUuid2

// Transaction bodies for a group; [kind] selects which result is loaded.
class GroupTransaction(
    val database: Database,
    val id: ParcelableUuid2,
    val kind: Int,
) : (TransactionWithReturn<Any?>) -> Any? {

    /**
     * The result is a Group, NoteGroup or OverlayController, or null, depending on kind, so
     * callers must cast it.
     */
    override fun invoke(transaction: TransactionWithReturn<Any?>): Any? = when (kind) {
        0 -> {
            // database must be an AppDatabase to reach the daos; otherwise this cast throws
            // ClassCastException.
            val db = database as AppDatabase
            val noteDao = db.noteDao
            val notesQuery = GroupNoteQuery(
                noteDao,
                id,
                RowMapper(NoteRowFactory(1), 13, noteDao),
                '\u0000'
            )
            val list = ArrayList<Any?>()
            // CursorCollector fills list from the query, and the QueryResult.Value is unwrapped
            // and exposed read-only.
            val notes = Collections.unmodifiableList(
                (notesQuery.execute(CursorCollector(list, 3, notesQuery)) as QueryResult.Value<*>).value as List<Any?>
            )
            val groupTitleNoteDao = db.groupTitleNoteDao
            // Null when the group has no title note row; Group then gets a null title id.
            val noteId = GroupTitleNoteQuery(
                groupTitleNoteDao,
                id,
                ContentImageMapper(groupTitleNoteDao, 0)
            ).executeAsOneOrNull() as NoteId?
            val groupDao = db.groupDao
            // The group row is read after the notes and title. If it is missing, those results are
            // dropped and the body returns null.
            val group = GroupQuery(
                groupDao,
                id,
                RowAdapter(NoteFactory(2), 24, groupDao)
            ).executeAsOneOrNull() as GroupRow?
            if (group != null) Group(group, notes, noteId) else null
        }

        1 -> {
            val db = database as AppDatabase
            val groupDao = db.groupDao
            // Unlike kind 0, the group row is checked first, so a missing group runs no note or
            // overlay queries.
            val group = GroupQuery(
                groupDao,
                id,
                RowAdapter(NoteFactory(2), 24, groupDao)
            ).executeAsOneOrNull() as GroupRow?
            if (group == null) {
                null
            } else {
                // Runs kind 2 for the same id. The overlay is null when no title note row exists,
                // and GroupState takes it as it is.
                val overlay = database.transactionWithResult(
                    bodyWithReturn = GroupTransaction(database, id, 2)
                ) as OverlayController?
                val state = GroupState(
                    group.uuid,
                    group.name,
                    group.column,
                    group.row,
                    group.width,
                    group.height,
                    group.mode,
                    group.color,
                    overlay
                )
                val noteDao = db.noteDao
                // The same note query as kind 0, but mapped with LayoutRowFactory so NoteGroup
                // receives layout entries.
                val notesQuery = GroupNoteQuery(
                    noteDao,
                    id,
                    RowMapper(LayoutRowFactory(0), 12, noteDao),
                    0.toByte()
                )
                val list = ArrayList<Any?>()
                val notes = Collections.unmodifiableList(
                    (notesQuery.execute(CursorCollector(list, 12, notesQuery)) as QueryResult.Value<*>).value as List<Any?>
                )
                NoteGroup(state, notes)
            }
        }

        else -> {
            val db = database as AppDatabase
            val groupTitleNoteDao = db.groupTitleNoteDao
            // Without a title note row there is no overlay, and the edit query is skipped.
            val note = GroupTitleNoteQuery(
                groupTitleNoteDao,
                id,
                EntityFactory(TitleRowFactory(0), 18, groupTitleNoteDao)
            ).executeAsOneOrNull() as GroupTitleNote?
            if (note == null) {
                null
            } else {
                val editDao = db.groupTitleNoteEditDao
                // Edit info is optional. When present, its colour is used in place of the note's.
                val edit = GroupTitleNoteEditInfoQuery(
                    editDao,
                    id,
                    EntityFactory(EditRowFactory(0), 8, editDao)
                ).executeAsOneOrNull() as GroupTitleNoteEditInfo?
                val state = GroupTitleState(
                    SyncId(randomUuid()),
                    note.noteId,
                    note.title,
                    0,
                    0.0f,
                    0.0f,
                    note.x,
                    note.y,
                    note.style,
                    0,
                    0,
                    0.0f,
                    edit?.color ?: note.color
                )
                // Wraps the freshly built title state; no rows are written here.
                OverlayController(state)
            }
        }
    }
}
