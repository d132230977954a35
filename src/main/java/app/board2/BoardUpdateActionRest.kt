// The modes of BoardUpdateAction that wait on queries and listener members no file holds yet (adding
// notes to a board, the digital note colour, the last used typeface, transferring notes between users);
// renaming a board and the queued block are in BoardUpdateAction. Move each branch back once it compiles.
package app.board2

import app.board.layout.StateWithNotes
import app.boardutil.notifyBoardUpdated
import app.content.FontChoice
import app.content.NoteColor
import app.geo.ItemId
import appsupport.Benchmark
import app.note.BoardModel
import app.persistence.Database
import app.query.observe
import app.storage.BoardStore
import app.storage.Task
import java.time.Instant

/**
 * One task class with several operations. Each public constructor fixes the variant and stores its
 * arguments in target and payload, and execute and toString cast them back according to that
 * variant.
 */
class BoardUpdateActionRest private constructor(
    private val variant: Int,
    val target: Comparable<*>,
    private val payload: Any?,
) : Task<Any?>() {

    constructor(boardUuid: ItemId, boardName: String) : this(
        MODE_UPDATE_BOARD_NAME,
        boardUuid,
        boardName
    )

    constructor(boardUuid: ItemId, noteColor: NoteColor) : this(
        MODE_UPDATE_NOTE_COLOR,
        boardUuid,
        noteColor
    )

    constructor(boardUuid: ItemId, fontChoice: FontChoice?) : this(
        MODE_UPDATE_LAST_USED_TYPEFACE,
        boardUuid,
        fontChoice
    )

    constructor(boardUuid: ItemId, state: StateWithNotes) : this(
        MODE_ADD_NOTES_TO_BOARD,
        boardUuid,
        state
    )

    /**
     * Here target is the source board and payload the destination board, not a uuid and a value.
     */
    constructor(fromBoard: BoardModel, toBoard: BoardModel) : this(
        MODE_TRANSFERRING_NOTES,
        fromBoard,
        toBoard
    )

    /**
     * The test mode stores the description as target, which toString returns, and the perform
     * lambda as payload, which the fallback branch of execute invokes.
     */
    constructor(
        description: String,
        perform: suspend (
            syncContext: BoardStore,
            context: Database,
            benchmark: Benchmark,
        ) -> Any,
    ) : this(MODE_TEST, description, perform)

    /**
     * Only the add-notes mode reports ready; every other mode reports false.
     */
    override val isReady: Boolean
        get() = when (variant) {
            MODE_ADD_NOTES_TO_BOARD -> true
            else -> false
        }

    override suspend fun execute(syncContext: BoardStore, context: Database, benchmark: Benchmark) =
        when (variant) {
            MODE_ADD_NOTES_TO_BOARD -> {
                // Listeners are called only after the transaction block returns, so they run after
                // the note changes are written.
                context.transaction {
                    onNotesAddedToBoard(
                        target as ItemId,
                        payload as StateWithNotes,
                        context,
                    )
                }
                syncContext.boardListeners.forEach {
                    it.notifyBoardUpdated(target as ItemId)
                }
                Unit
            }

            MODE_UPDATE_BOARD_NAME -> {
                context.boardQueries
                    .renameBoard(payload as String, Instant.now(), target as ItemId)
                Unit
            }

            MODE_UPDATE_NOTE_COLOR -> {
                context.boardQueries
                    .setDigitalNoteColor((payload as NoteColor).colorValue, target as ItemId)
                Unit
            }

            MODE_UPDATE_LAST_USED_TYPEFACE -> {
                context.boardQueries
                    .setLastUsedTypefaceId((payload as FontChoice?)?.typefaceId, target as ItemId)
                Unit
            }

            MODE_TRANSFERRING_NOTES -> {
                // Both boards go into one set; when source and destination are the same board, the
                // set holds a single entry.
                val boardUuids = setOf(target as BoardModel, payload as BoardModel)
                val boardListener = context.boardQueries.selectByUuid(boardUuids).observe()
                syncContext.boardListeners.forEach {
                    it.onBoardsChanged(boardListener)
                }
                // Note uuids are selected from the same observed board query that was just sent to
                // the board listeners.
                val noteUuids = context.noteDao.selectBoardNoteUuids(boardListener).observe()
                syncContext.noteListeners.forEach {
                    it.onNotesChanged(noteUuids)
                }

                Unit
            }

            else -> (payload as suspend (
                syncContext: BoardStore,
                context: Database,
                benchmark: Benchmark,
            ) -> Any?)(syncContext, context, benchmark)
        }

    override fun toString(): String =
        when (variant) {
            MODE_TEST -> target as String
            else -> super.toString()
        }

    private companion object {
        const val MODE_ADD_NOTES_TO_BOARD = 0
        const val MODE_UPDATE_BOARD_NAME = 1
        const val MODE_UPDATE_NOTE_COLOR = 2
        const val MODE_UPDATE_LAST_USED_TYPEFACE = 3
        const val MODE_TRANSFERRING_NOTES = 4
        const val MODE_TEST = 5
    }
}
