/*
 * Records a status change for a set of boards in the database, chosen by kind. The deleted kind
 * marks all boards in one query and then notifies the store's board listeners. Any other kind
 * rewrites each board's row one by one, with no listener call.
 */
package app.sync

import app.persistence.Database
import app.geo.ItemId
import okio.ByteString.Companion.encodeUtf8
import appsupport.Benchmark
import app.note.SyncState
import app.storage.BoardStore
import app.storage.Task
import java.time.Instant
import java.util.UUID

/** Marks [boards] as deleted or as changed, depending on [kind]. */
class BoardStatusUpdater(
    val boards: Set<ItemId>,
    val kind: Int,
) : Task<Unit>() {

    override val isReady = false

    override suspend fun execute(
        store: BoardStore,
        db: Database,
        history: Benchmark,
    ) {
        when (kind) {
            MARK_BOARDS_AS_DELETED -> {
                db.boardQueries.markAsDeleted(boards)
                // Their widgets show the board as deleted.
                store.boardListeners.forEach { it.onBoardsUpdated(boards) }
            }
            else -> {
                // Boards that are not found in the database are skipped without an error.
                boards.forEach { boardUuid ->
                    val board = db.boardQueries.selectByUuid(boardUuid).executeAsOneOrNull()
                    if (board != null) {
                        // A changed welcome board ends the library's welcome help.
                        if (board.isUneditedWelcomeBoard) db.boardQueries.markAsEdited(boardUuid)
                        // A board without unsynced changes gets a fresh change hash whose parent is its last one.
                        val needsUpdate = board.changeHash != board.syncedHash
                        // With changeHash A equal to syncedHash A, a new random hash H is made and
                        // A becomes its parent. With changeHash B and syncedHash A, B and its
                        // parent stay as they are, so edits made before a sync share one pending
                        // hash.
                        val changeHash =
                            if (needsUpdate) {
                                board.changeHash
                            } else {
                                // Hashing a random UUID with SHA-256 gives a 64-character hex
                                // string.
                                UUID.randomUUID().toString().encodeUtf8().sha256().hex()
                            }
                        val parentHash = if (needsUpdate) {
                            board.parentHash
                        } else {
                            board.changeHash
                        }
                        // The arguments are positional. The last sync time and the synced hash are
                        // kept, while the time of change is set to now.
                        db.boardQueries.updateBoardFields(
                            SyncState.AWAITING_SYNC,
                            board.lastSyncedTimestamp,
                            Instant.now(),
                            changeHash,
                            parentHash,
                            board.syncedHash,
                            boardUuid,
                        )
                    }
                }
            }
        }
    }

    override fun toString() = when (kind) {
        MARK_BOARDS_AS_DELETED -> "markBoardAsDeleted"
        else -> "markBoardAsChanged"
    }

    companion object {
        /**
         * This is the only kind value that is checked; every other integer means changed.
         */
        const val MARK_BOARDS_AS_DELETED = 0
    }
}
