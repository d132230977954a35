/*
 * Runs a sync pass for either one board named in the worker input or all boards of the current
 * user. For one board, it chooses the remote metadata to hand to syncBoard: JSON from the input,
 * none for a board never synced, or the server's index file. A failed index fetch marks the board
 * as errored. For all boards, it lists the remote boards and queues one unstarted job per remote
 * board and per local board of this user missing remotely. It sets the worker's overwriteRemote
 * and syncState fields before any sync call.
 */
package app.sync.boards

import androidx.work.ListenableWorker.Result
import com.quaranix.postit.feature.cloudsync.model.BoardInfoResponse
import com.quaranix.postit.feature.cloudsync.model.BoardsResponse
import com.quaranix.postit.feature.cloudsync.model.IndexFileResponse
import com.quaranix.postit.feature.cloudsync.work.BoardSynchronizerWorker
import java.time.Instant
import app.geo.ItemId
import app.note.SyncState
import app.note.BoardModel as UserId
import app.cloudsync.CloudSyncError
import app.cloudsync.ConflictBehavior
import app.cloudsync.OfflineCloudSyncError
import app.cloudsync.NetResult
import com.quaranix.postit.feature.cloudsync.api.CloudSyncApi.CloudSyncAPIError

internal suspend fun BoardSynchronizerWorker.syncBoards(): Result {
    val account = accountsRepository.awaitCurrent()
    // Without a signed-in user id the work fails at once, before any input is read.
    val id = account.identity?.user?.id ?: return Result.failure()
    val userId = UserId(id)

    // A missing board_id selects the all-boards path.
    val syncId = inputData.getString("board_id")?.let(::ItemId)

    // manual_sync is read from the raw map, so a missing or non-Boolean value counts as false.
    overwriteRemote = inputData.keyValueMap["manual_sync"] as? Boolean ?: false

    // valueOf throws for a name that is not a ConflictBehavior constant; a missing key falls back
    // to SET_CONFLICT_STATE.
    syncState = inputData.getString("sync_conflict_behavior")?.let(ConflictBehavior::valueOf)
        ?: ConflictBehavior.SET_CONFLICT_STATE

    if (syncId != null) {
        log.info("Syncing board $syncId")

        val metadata = inputData.getString("board_remote_metadata")

        if (metadata != null) {
            // fromJson returns null for a JSON null, and that null goes to syncBoard unchanged.
            syncBoard(syncId, moshi.adapter(BoardInfoResponse::class.java).fromJson(metadata), syncState)
                .let { return it }
        } else {
            val board = database.boardQueries
                .selectByUuid(syncId)
                .executeAsOneOrNull()

            // A missing local row, or one with no syncedHash, skips the network and is synced with
            // null metadata.
            if (board?.syncedHash == null) {
                syncBoard(syncId, null, syncState).let { return it }
            } else {
                when (
                    val result = api.executeCall({ it.fetchIndexFile(syncId.toString()) }, { it.body()!! }, { null })
                ) {
                    is NetResult.Success -> {
                        log.info("Syncing board $syncId with remote metadata")

                        // The cast assumes the success value is an IndexFileResponse and throws
                        // otherwise.
                        val indexFile: IndexFileResponse = result.value as IndexFileResponse

                        // The index fields are copied into a BoardInfoResponse, which is the same
                        // type the input-metadata path passes.
                        syncBoard(
                            syncId,
                            BoardInfoResponse(
                                indexFile.boardId,
                                indexFile.createdTimestamp,
                                indexFile.changedTimestamp,
                                indexFile.boardName,
                                indexFile.hash,
                                indexFile.parent,
                            ),
                            syncState,
                        ).let { return it }
                    }
                    is NetResult.Failure -> {
                        when (result.error) {
                            is CloudSyncAPIError.NotFound -> {
                                // A board the server does not know is synced as if it had never
                                // been uploaded, with null metadata.
                                log.error("Syncing board $syncId: not found")

                                syncBoard(syncId, null, syncState).let { return it }
                            }
                            is CloudSyncAPIError.Idle, is CloudSyncAPIError.NetworkNotConnectedError -> {
                                // Idle and offline errors differ from other errors only in log
                                // level; all of them reach the error update below.
                                log.error("Syncing board $syncId failed")
                            }
                            else -> {
                                log.warn("Syncing board failed: ${result.error}")
                            }
                        }

                        // The board row gets ERROR state and the mapped error, then the work
                        // fails.
                        database.boardQueries.updateSyncError(
                            state = SyncState.ERROR,
                            modified = Instant.now(),
                            error = toCloudSyncError(result.error),
                            id = syncId,
                        )

                        return Result.failure()
                    }
                }
            }
        }
    } else {
        log.info("Syncing all boards")
        when (val result = api.executeCall({ it.listBoards("CreatedFrom") }, { it.body()!! }, { null })) {
            is NetResult.Success -> {
                val response: BoardsResponse = result.value as BoardsResponse

                log.info("Syncing all boards: ${response.boards.size}")

                // Keying by ItemId lets each local uuid be checked against the remote set.
                val remoteBoards = response.boards.associateBy { it.boardId.let(::ItemId) }
                val localBoards = database.boardQueries
                    .selectAll(true)
                    .executeAsList()
                // Local boards belonging to other users are left out even when the server lacks
                // them.
                val unSyncedBoardIds = localBoards
                    .filter { it.userId == userId && !remoteBoards.containsKey(it.uuid) }
                    .map { it.uuid }

                // 1. Sync all remotely available boards
                for ((remoteUUID, remoteMetadata) in remoteBoards) {
                    // startNow = false only queues the job, so this pass returns without waiting
                    // for any board to sync.
                    boardSynchronizerRepository.enqueueTormeRa(
                        remoteUUID,
                        remoteMetadata,
                        overwriteRemote,
                        syncState,
                        startNow = false,
                    )
                }

                // 2. Sync all locally available boards not available remotely
                for (uuid in unSyncedBoardIds) {
                    boardSynchronizerRepository.enqueueTormeRa(
                        uuid,
                        null,
                        overwriteRemote,
                        syncState,
                        startNow = false,
                    )
                }

                // Success means the jobs were queued, not that any board finished syncing.
                return Result.success()
            }
            is NetResult.Failure -> {
                when (result.error) {
                    is CloudSyncAPIError.Cancelled -> {
                        // Cancellation ends the work as a success, and no error is emitted.
                        log.info("Sync all boards cancelled")

                        return Result.success()
                    }
                    is CloudSyncAPIError.Idle, is CloudSyncAPIError.NetworkNotConnectedError -> {
                        log.error("Sync all boards failed: ${result.error::class.java.simpleName}")
                    }
                    else -> {
                        log.warn("Sync all boards failed: ${result.error::class.java.simpleName}")
                    }
                }

                // Offline, idle and all other errors each map to their own error type, each
                // carrying overwriteRemote.
                boardSynchronizerRepository.emitError(
                    when (result.error) {
                        is CloudSyncAPIError.NetworkNotConnectedError -> OfflineCloudSyncError(overwriteRemote)
                        is CloudSyncAPIError.Idle -> CloudSyncError.Idle(overwriteRemote)
                        else -> CloudSyncError.Other(overwriteRemote)
                    },
                )

                return Result.failure()
            }
        }
    }
}
