// Kinds 1 and up of the BoardTransactionAction bag (database deletions, history and sync rows, the
// inset-flag animation), waiting on classes still out of the build; kind 0 (the group merge) is in
// BoardTransactionAction. Move each branch back once it compiles.
package app.board.layout

import android.os.SystemClock
import android.view.ViewGroup
import androidx.transition.TransitionSet
import app.adapters.ColumnAdapter
import app.adapters.enums.EnhancementMethodAdapter
import app.adapters.enums.SyncOperationAdapter
import app.board.layout.GroupListener
import app.board.ui.NoteViewHolder
import app.persistence.Database
import app.database.impl.DatabaseImpl
import app.imaging.DetectedNote
import app.enhance.EnhancedImage
import app.groups.GroupDeletion
import app.ids.ChangeId
import app.content.ParcelableUuid2
import app.model.BoardId
import app.model.CaptureId
import app.model.HistoryEntryId
import app.model.ImageId
import app.geo.NoteId
import app.operations.BoardDeletion
import app.operations.CaptureDeletion
import app.operations.NoteRedetection
import app.queries.BindAction
import app.notes2.BoardQueries
import app.queries.BoardRowMapper
import app.queries.BoardsByUuidQuery
import app.queries.HistoryQueries
import app.queries.IdBinder
import app.notes2.NoteQueries
import app.notes2.NoteRowMapper
import app.queries.NoteUpdateBinder
import app.queries.NotesByBoardQuery
import app.queries.SyncStateQueries
import app.queries.TableNotifier
import app.shape.GroupPersistence
import app.shape.offsetRect
import app.sql.adapters.UuidAdapter
import app.sql.driver.SqlExecutor
import app.sql.statement.StatementBinder
import app.transitions.TransitionHelper
import app.types.EnhancementMethod
import app.types.SyncError
import app.types.SyncOperation
import app.types.SyncStatus
import app.ui2.BoardSource
import app.ui.InsetsState
import app.util.QueryUtils
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.capture.NoteDetectionResult
import java.time.Instant
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * Function object holding up to five captured values; [kind] selects which board,
 * database or layout callback it performs.
 */
class BoardTransactionActionRest(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    /**
     * Builds a kind-2 capture deletion, storing the board second and the deletion third, which is
     * the slot order that kind 2 reads back.
     */
    constructor(
        database: Database,
        deletion: CaptureDeletion,
        groups: LinkedHashSet<NoteGroup>,
        boardId: BoardId,
        board: GroupBoard,
    ) : this(database, board, deletion, groups, boardId, 2)

    /**
     * Casts the five slots according to kind and runs that branch; for kinds 4 to 7 the value is
     * the statement to bind, for the last branch it is the insets state, and kinds 1 to 3 ignore
     * it. Every branch returns Unit, and a slot of the wrong type fails with a ClassCastException.
     */
    override fun invoke(value: Any?): Any? {
        when (kind) {
            1 -> {
                // Collects the rows of the boards to delete, then deletes them
                val database = first as Database
                val deletion = second as BoardDeletion
                // The three collections come from the caller and receive the notes, boards and
                // captures of the boards to delete through QueryUtils.addAll.
                val notes = third as LinkedHashSet<Any?>
                val boards = fourth as ArrayList<Any?>
                val captures = fifth as ArrayList<Any?>
                val databaseImpl = database as DatabaseImpl
                val noteQueries = databaseImpl.noteQueries
                val boardUuids = deletion.boardUuids
                val noteMapper = NoteRowMapper(noteQueries, 4)
                // All rows are read before deleteByUuids runs, since afterwards they can no longer
                // be selected.
                QueryUtils.addAll(notes, NotesByBoardQuery(noteQueries, boardUuids, noteMapper))
                val boardQueries = databaseImpl.boardQueries
                val boardMapper = BoardRowMapper(boardQueries, 9, false)
                QueryUtils.addAll(boards, BoardsByUuidQuery(boardQueries, boardUuids, boardMapper))
                QueryUtils.addAll(captures, databaseImpl.captureQueries.selectByBoards(boardUuids))
                boardQueries.deleteByUuids(boardUuids)
                // Orphan rows are cleared last, once the boards are gone.
                databaseImpl.orphanQueries.deleteOrphans()
            }
            2 -> {
                // Deletes a capture with its notes and tidies up the affected groups
                val database = first as Database
                val deletion = third as CaptureDeletion
                val groups = fourth as Set<NoteGroup>
                val boardId = fifth as BoardId
                val groupBoard = second as GroupBoard
                val databaseImpl = database as DatabaseImpl
                val noteQueries = databaseImpl.noteQueries
                // A null capture id switches the note delete to IS, because an SQL = comparison
                // never matches NULL; a null id gives "captureUuid IS ?" and a set id gives
                // "captureUuid = ?".
                val captureId = deletion.captureId as CaptureId?
                (noteQueries.driver as SqlExecutor).execute(
                    null,
                    "DELETE FROM note WHERE captureUuid ${if (captureId == null) "IS" else "="} ?",
                    1,
                    BindAction(captureId, 29, noteQueries),
                )
                noteQueries.notifyQueries(1034191379, TableNotifier(27))
                val groupQueries = databaseImpl.groupQueries
                val captureQueries = databaseImpl.captureQueries
                (captureQueries.driver as SqlExecutor).execute(
                    -289054049,
                    "DELETE FROM capture WHERE uuid = ?",
                    1,
                    IdBinder(captureQueries, 6, captureId),
                )
                // The capture delete passes the same identifier to execute and to notifyQueries.
                captureQueries.notifyQueries(-289054049, TableNotifier(2))
                // Each affected group is checked after its notes are gone. An empty group with a
                // title note goes through GroupDeletion.deleteGroup, an empty group without one is
                // deleted by groupQueries alone, and any group still holding notes is saved again.
                for (group in groups) {
                    if (group.noteList.notes.isEmpty()) {
                        val state = group.state
                        if (state.titleNote != null) {
                            GroupDeletion.deleteGroup(database, boardId, state.uuid, null, group, 4)
                            continue
                        }
                        groupQueries.deleteGroup(state.uuid)
                        continue
                    }
                    GroupPersistence.saveGroup(database, group)
                }
                // After the groups are settled, every group left without a title note loses its
                // colour.
                QueryUtils.execute(
                    groupQueries.driver as SqlExecutor,
                    -1691104083,
                    "UPDATE `group` SET color = NULL\nWHERE NOT EXISTS (SELECT 1 FROM groupTitleNote WHERE groupTitleNote.groupUuid = `group`.uuid)",
                )
                groupQueries.notifyQueries(-1691104083, TableNotifier(16))
                val boardQueries = databaseImpl.boardQueries
                val uuid = UUID.randomUUID()
                // A fresh random ChangeId records the board change at the current time, against
                // the board id in groupBoard's state.
                boardQueries.recordBoardChange(ChangeId(uuid), Instant.now(), groupBoard.boardState.boardId)
                // Orphans are removed last, after the notes, the capture and the groups.
                databaseImpl.orphanQueries.deleteOrphans()
            }
            3 -> {
                // Stores a new detection result and the re-detected note's geometry and image
                val database = first as Database
                val result = second as NoteDetectionResult
                val redetection = third as NoteRedetection
                val detectedNote = fourth as DetectedNote
                val enhancedImage = fifth as EnhancedImage
                val databaseImpl = database as DatabaseImpl
                // The capture's detection result is stored in serialized form, keyed by the
                // re-detection's capture id.
                databaseImpl.captureQueries.updateDetectionResult(result.serialize(), redetection.captureId)
                val noteQueries: NoteQueries = databaseImpl.noteQueries
                val corners = detectedNote.corners
                val size = detectedNote.size
                val width = size.width
                val height = size.height
                val sizeClass = detectedNote.sizeClass
                val imageId = enhancedImage.imageId
                val backgroundColor = enhancedImage.backgroundColor
                val enhancementMethod = enhancedImage.enhancementMethod
                // One update writes the new corners, size, size class, image, background colour
                // and enhancement method onto the re-detected note; eight parameters are bound for
                // it.
                val noteId = redetection.noteId
                (noteQueries.driver as SqlExecutor).execute(
                    -648506603,
                    "UPDATE note\nSET\n    noteCorners = ?,\n    width = ?,\n    height = ?,\n    sizeClass = ?,\n    contentImageUuid = ?,\n    backgroundColor = ?,\n    enhancementMethod = ?\nWHERE uuid = ?",
                    8,
                    NoteUpdateBinder(noteQueries, corners, width, height, sizeClass, imageId, backgroundColor, enhancementMethod, noteId),
                )
                noteQueries.notifyQueries(-648506603, TableNotifier(29))
                // The note's text rows are removed once its image has been replaced.
                databaseImpl.noteTextQueries.deleteByNote(noteId)
                val boardQueries = databaseImpl.boardQueries
                val uuid = UUID.randomUUID()
                // The note change is then recorded with a fresh ChangeId and the current time.
                boardQueries.recordNoteChange(ChangeId(uuid), Instant.now(), noteId)
            }
            4 -> {
                val boardQueries = first as BoardQueries
                val syncStatus = second as SyncStatus
                val syncedAt = third as Instant?
                val syncError = fourth as SyncError?
                val boardId = fifth as BoardId
                // Binds indexes 0 to 3 from the captured values: sync status, synced time, error
                // and board id.
                val statement = value as StatementBinder
                val adapters = boardQueries.adapters
                statement.bindString(0, (adapters.q as ColumnAdapter).encode(syncStatus) as String)
                // The synced time is bound as epoch milliseconds, or null when absent; 1.5 s past
                // the epoch binds 1500.
                statement.bindLong(1, syncedAt?.toEpochMilli())
                // A missing error binds null rather than an encoded value.
                statement.bindString(2, if (syncError != null) (adapters.s as ColumnAdapter).encode(syncError) as String else null)
                statement.bindString(3, (adapters.o as UuidAdapter).encode(boardId) as String)
            }
            5 -> {
                val noteQueries = first as NoteQueries
                val imageId = second as ImageId
                val backgroundColor = third as Int
                val enhancementMethod = fourth as EnhancementMethod
                val noteId = fifth as NoteId
                // Binds the image id, the background colour and the enhancement method, then the
                // note id at index 3.
                val statement = value as StatementBinder
                val adapters = noteQueries.adapters
                statement.bindString(0, (adapters.p as UuidAdapter).encode(imageId) as String)
                // The colour int widens to a long and keeps its sign, so ARGB 0xFF000000 binds
                // -16777216.
                statement.bindLong(1, backgroundColor.toLong())
                statement.bindString(2, (adapters.q as EnhancementMethodAdapter).encode(enhancementMethod) as String)
                statement.bindString(3, (adapters.o as UuidAdapter).encode(noteId) as String)
            }
            6 -> {
                val historyQueries = first as HistoryQueries
                val entryId = second as HistoryEntryId
                val time = third as Instant
                val firstText = fourth as String?
                val secondText = fifth as String?
                val statement = value as StatementBinder
                // The entry id is encoded through the delegate of the history adapters. The time
                // follows as epoch milliseconds, then the two texts, either of which may be null.
                statement.bindString(0, ((historyQueries.adapters as ColumnAdapter).delegate as UuidAdapter).encode(entryId) as String)
                statement.bindLong(1, time.toEpochMilli())
                statement.bindString(2, firstText)
                statement.bindString(3, secondText)
            }
            7 -> {
                val firstText = first as String?
                val secondText = second as String?
                val syncStateQueries = third as SyncStateQueries
                val time = fourth as Instant
                val operation = fifth as SyncOperation
                // Binds the two texts first, the time as epoch milliseconds third, and last the
                // operation encoded through the delegate of the sync-state adapters.
                val statement = value as StatementBinder
                statement.bindString(0, firstText)
                statement.bindString(1, secondText)
                statement.bindLong(2, time.toEpochMilli())
                statement.bindString(3, ((syncStateQueries.adapters as ColumnAdapter).delegate as SyncOperationAdapter).encode(operation) as String)
            }
            else -> {
                // Animates the layout when the inset flag changes, at most once per 500 ms
                val visible = first as Ref.BooleanRef
                val lastChange = second as Ref.LongRef
                val root = third as ViewGroup
                val transition = fourth as TransitionSet
                val callback = fifth as (Boolean) -> Unit
                // Reacts to an insets update; visible and lastChange are shared refs that persist
                // across calls.
                val insets = value as InsetsState
                val wasVisible = visible.element
                // Only bit value 4 of the flags matters: masked is 4 when that bit is set and 0
                // otherwise.
                val masked = insets.flags and 4
                // Nothing happens unless the bit disagrees with the stored visible state.
                if (wasVisible != (masked == 4)) {
                    // Animations are throttled, and lastChange moves only when one runs. With a
                    // change animated at 1000 ms, a change at 1300 ms is not animated and one at
                    // 1600 ms is, 600 ms after the last animation.
                    if (SystemClock.elapsedRealtime() - lastChange.element > 500L) {
                        // The shared transition is cloned, so the set passed in is not altered.
                        val set = transition.clone() as TransitionSet
                        // The duration is 350 ms when the state was visible before this change and
                        // 250 ms when it was not.
                        val duration = if (visible.element) 350L else 250L
                        set.R(duration)
                        TransitionHelper.beginDelayedTransition(root, set)
                        lastChange.element = SystemClock.elapsedRealtime()
                    }
                    // The stored state and the callback follow every change, whether animated or
                    // not.
                    visible.element = masked == 4
                    callback.invoke(masked == 4)
                }
                return Unit
            }
        }
        // Kinds 1 to 7 fall through to here and return Unit.
        return Unit
    }
}
