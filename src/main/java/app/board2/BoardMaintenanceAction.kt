/*
 * Runs one of two board jobs chosen by an integer mode: creating a board owned by the given user,
 * or giving that user every board that has no owner. The create mode returns the new board's id
 * and the other mode returns Unit. Before ownership changes, each unowned board whose name is
 * already found for that user gets a time suffix.
 */
package app.board2

import app.content.ParcelableUuid2
import app.geo.ItemId
import ea.UuidFactory.newUuid
import appsupport.Benchmark
import app.naming.uniqueBoardName
import app.note.SyncState
import app.note.BoardModel
import app.persistence.Database
import app.storage.BoardStore
import app.storage.Task
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

class BoardMaintenanceAction(private val userContext: BoardModel?, private val mode: Int) : Task<Any?>() {
    override val isReady: Boolean
        get() = when (mode) {
            // Only board creation reports ready. The ownership job, and any other mode, report
            // false.
            MODE_CREATE_BOARD -> true
            else -> false
        }

    override suspend fun execute(syncContext: BoardStore, context: Database, benchmark: Benchmark) =
        when (mode) {
            MODE_CREATE_BOARD -> {
                val boardUuid = ItemId(newUuid())
                val boardName = context.boardQueries.uniqueBoardName(syncContext.context, userContext)
                val creationTime = Instant.now()
                context.boardQueries.run {
                    // The row gets the new id, a second freshly generated UUID, the name, the
                    // creation time, SyncState.NONE and the user as its last argument. The other
                    // arguments are null or false.
                    insertBoard(
                        boardUuid,
                        ParcelableUuid2(UUID.randomUUID()),
                        boardName,
                        creationTime,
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
                        userContext,
                    )
                }
                boardUuid
            }

            else -> {
                val queries = context.boardQueries
                // The list is read once, before any rename, so each board is checked exactly once.
                val unownedBoards = queries.unownedBoardsIdsAndNames().executeAsList()
                if (unownedBoards.isNotEmpty()) {
                    unownedBoards.forEach {
                        var newName = it.name
                        var mustUpdate = false
                        // The loop repeats while the candidate is found for this user. Each retry
                        // is the original name plus a space and the local time to the second, so
                        // two retries within one second give the same candidate.
                        while (queries.selectByName(newName, userContext).executeAsOne()) {
                            newName = "${it.name} ${
                                LocalDateTime.now()
                                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss"))
                            }"
                            mustUpdate = true
                            // Waits 100 ms between checks, so a clash keeps retrying until the
                            // clock reaches the next second and the suffix changes.
                            Thread.sleep(100)
                        }
                        // Boards whose name was free are left untouched.
                        if (mustUpdate)
                            queries.renameBoard(newName, Instant.now(), it.uuid)
                    }
                    // Ownership is set only after every unowned board has been checked.
                    queries.setOwnerForUnownedBoards(userContext)
                }
                Unit
            }
        }

    override fun toString(): String =
        when (mode) {
            // Only the ownership mode has its own name. Creation uses the default Task string.
            MODE_OWN_ALL_UNOWNED_BOARDS -> "ownAllUnownedBoards"
            else -> super.toString()
        }

    private companion object {
        const val MODE_CREATE_BOARD = 0
        const val MODE_OWN_ALL_UNOWNED_BOARDS = 1
    }
}
