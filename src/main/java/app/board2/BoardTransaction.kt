/*
 * A callable that packs the arguments of one of three database jobs into untyped fields and runs
 * the job chosen by kind when invoked. Kind 0, set by the first secondary constructor, creates a
 * board from a pending capture. It moves the capture and an optional group onto that board, tidies
 * the groups the move emptied, and records an update on the source board. Kind 1 adds a full-image
 * capture and saves its options. Any other kind binds five board values to the prepared statement
 * passed to invoke. Each branch casts the fields back to the types it expects, so arguments that
 * do not fit the kind throw ClassCastException.
 */
package app.board2

import app.capture.addCapture
import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.SqlPreparedStatement
import app.content.GroupId
import app.content.ParcelableUuid2
import app.persistence.Database
import app.edit.saveOptions
import app.geo.AbstractId
import app.geo.CaptureId
import app.geo.ImageId
import app.geo.ItemId
import app.geo.PointF2
import app.geo.Quadrilateral
import app.group.saveGroup
import app.layout.BoardState
import app.layout.CaptureState
import app.layout.GroupState
import app.note.BoardModel
import app.note.CaptureOptions
import app.note.DetectMode
import app.note.SyncState
import app.notes2.BoardQueries
import app.support.markUpdated
import app.util.insertGroup

import java.time.Instant
import java.util.UUID

class BoardTransaction private constructor(
    private val kind: Int,
    private val context: Transacter,
    private val boardUuid: Any?,
    private val data: Any?,
    private val item: Any?,
    private val group: Any?,
    private val contentUuid: Any?
) : (Any?) -> Unit {

    /**
     * The fields are filled in a different order from these parameters: sourceBoard goes into data
     * and emptiedGroups into contentUuid, and branch 0 reads them back from those fields.
     */
    constructor(
        database: Database,
        board: BoardState,
        capture: PendingCapture,
        group: GroupState?,
        emptiedGroups: LinkedHashSet<GroupState>,
        sourceBoard: BoardState
    ) : this(0, database, board, sourceBoard, capture, group, emptiedGroups)

    /**
     * The caller chooses kind. Kind 1 expects a Database, a GroupId, a CaptureState,
     * CaptureOptions and an ImageId. Other kinds expect BoardQueries, a String, an Instant, a
     * String and an ItemId.
     */
    constructor(
        transacter: Transacter,
        boardUuid: ItemId,
        data: Comparable<*>,
        item: Any?,
        group: Any?,
        contentUuid: AbstractId,
        kind: Int
    ) : this(kind, transacter, boardUuid, data, item, group, contentUuid)

    /**
     * Branches 0 and 1 ignore the argument, while the default branch requires it to be a
     * SqlPreparedStatement.
     */
    override fun invoke(transaction: Any?) {
        when (kind) {
            0 -> {
                val database = context as Database
                val board = boardUuid as BoardState
                val capture = item as PendingCapture
                val group = this.group as GroupState?
                @Suppress("UNCHECKED_CAST")
                val emptiedGroups = contentUuid as Set<GroupState>
                val sourceBoard = data as BoardState
                // The new board gets the state's uuid and name, a freshly generated random uuid,
                // the current time, and the capture's model. A model that is not a BoardModel
                // makes the cast throw.
                database.boardQueries.insertBoard(
                    board.info.uuid,
                    ParcelableUuid2(UUID.randomUUID()),
                    board.info.name,
                    Instant.now(),
                    null,
                    false,
                    null,
                    null,
                    SyncState.NONE,
                    null,
                    null,
                    null,
                    null,
                    null,
                    capture.model as BoardModel
                )
                val noteQueries = database.noteQueries
                val groupQueries = database.groupQueries
                val captureUuid = capture.captureUuid as CaptureId
                // The capture is reassigned to the new board before any group work, so a moved
                // group's capture already belongs to it.
                database.captureQueries.updateBoardUuid(board.info.uuid, captureUuid)
                if (group != null) {
                    groupQueries.insertGroup(board.info.uuid, group.group)
                    noteQueries.updateGroupUuid(group.group.uuid, captureUuid)
                    // After the group is inserted on the new board, each member's note is marked
                    // updated.
                    for (member in group.members.items) {
                        noteQueries.markUpdated(member.note)
                    }
                }
                // Groups left without members are deleted, the others are saved.
                for (emptied in emptiedGroups) {
                    // A group with no members is deleted, and continue skips the save for it.
                    if (emptied.members.items.isEmpty()) {
                        groupQueries.delete(emptied.group.uuid)
                        continue
                    }
                    database.saveGroup(emptied)
                }
                // The source board's update is recorded last, with a new random uuid and the
                // current time, after all group changes.
                database.boardQueries.recordUpdate(
                    ParcelableUuid2(UUID.randomUUID()),
                    Instant.now(),
                    sourceBoard.info.uuid
                )
            }

            1 -> {
                val database = context as Database
                val board = boardUuid as ItemId
                val groupUuid = data as GroupId
                val state = item as CaptureState
                val options = group as CaptureOptions
                val contentImageUuid = contentUuid as ImageId
                val color = options.color
                // The whole image is used as the capture area.
                val quad = Quadrilateral(
                    PointF2(0.0f, 0.0f),
                    PointF2(1.0f, 0.0f),
                    PointF2(1.0f, 1.0f),
                    PointF2(0.0f, 1.0f)
                )
                // The capture is added with the full-image quad, the true flag, the options'
                // color, the content image and background-separation detection, and the last three
                // arguments are null.
                database.addCapture(
                    board,
                    groupUuid,
                    state,
                    state.bounds,
                    quad,
                    true,
                    color,
                    contentImageUuid,
                    DetectMode.BACKGROUND_SEPARATION,
                    null,
                    null,
                    null
                )
                // Options are saved under the capture state's uuid only after the capture exists.
                database.editQueries.saveOptions(state.uuid, options)
            }

            else -> {
                val queries = context as BoardQueries
                val uuid = boardUuid as ItemId
                val name = data as String
                val updatedAt = item as Instant
                val text = group as String
                val parentUuid = contentUuid as ItemId
                val statement = transaction as SqlPreparedStatement
                // Binds the parameters of the board statement.
                statement.bindString(0, queries.boardAdapter.uuidAdapter.encode(uuid))
                statement.bindString(1, name)
                statement.bindLong(2, updatedAt.toEpochMilli())
                statement.bindString(3, text)
                statement.bindString(4, queries.boardAdapter.uuidAdapter.encode(parentUuid))
            }
        }
    }
}
