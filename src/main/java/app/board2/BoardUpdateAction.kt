/*
 * Updates a board by mode. The name constructor renames a board, and the test constructor wraps a
 * suspend block that execute runs against the store, database and benchmark.
 */
package app.board2

import app.geo.ItemId
import appsupport.Benchmark
import app.persistence.Database
import app.storage.BoardStore
import app.storage.Task
import java.time.Instant

/**
 * Mode-tagged board update; target and payload are cast per mode, so each public constructor fixes
 * a matching pair of types. The other modes are in BoardUpdateActionRest.
 */
class BoardUpdateAction private constructor(
    private val variant: Int,
    val target: Comparable<*>,
    private val payload: Any?,
) : Task<Any?>() {

    constructor(boardUuid: ItemId, boardName: String) : this(
        MODE_UPDATE_BOARD_NAME,
        boardUuid,
        boardName
    )

    /**
     * description becomes target and is what toString returns. perform becomes payload.
     */
    constructor(
        description: String,
        perform: suspend (
            syncContext: BoardStore,
            context: Database,
            benchmark: Benchmark,
        ) -> Any,
    ) : this(MODE_TEST, description, perform)

    override val isReady: Boolean
        get() = when (variant) {
            // Neither constructor here selects this mode, so both report false.
            MODE_ADD_NOTES_TO_BOARD -> true
            else -> false
        }

    /**
     * Every variant other than the rename casts payload to a suspend function and returns its
     * result. For the test constructor, that result is whatever perform returns.
     */
    override suspend fun execute(syncContext: BoardStore, context: Database, benchmark: Benchmark) =
        when (variant) {
            MODE_UPDATE_BOARD_NAME -> {
                // The rename is stamped with the current instant.
                context.boardQueries
                    .renameBoard(payload as String, Instant.now(), target as ItemId)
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
