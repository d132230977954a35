package com.quaranix.postit.feature.cloudsync.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.cloudsync.CloudSyncApiClient
import app.cloudsync.ConflictBehavior
import app.cloudsync.NetResult
import app.cloudsync.retryPartUploadCall
import app.cloudsync.uploadPartCall
import app.content.ParcelableUuid2
import app.geo.ItemId
import app.note.BoardModel
import app.sync.NoteRepository
import app.sync.SyncController
import app.note.DeletionState
import app.note.SyncState
import app.persistence.Database
import app.sync.boards.commitBoardUpload
import app.sync.boards.uploadBoardFile
import app.board.BoardFileExporter
import app.sync.boards.syncBoards
import app.tormera.TormeRaManager
import com.quaranix.postit.feature.cloudsync.api.CloudSyncApi.CloudSyncAPIError
import com.quaranix.postit.feature.cloudsync.model.BoardInfoResponse
import com.quaranix.postit.feature.cloudsync.model.IndexFileResponse
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.squareup.moshi.Moshi
import java.io.File
import java.time.Instant
import java.util.zip.ZipFile
import javax.inject.Provider
import java.util.UUID
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

/**
 * The cloud sync work that [TormeRaManager] enqueues: with "board_id" one board, otherwise every
 * board of the signed-in user (app.sync.boards.syncBoards).
 */
class BoardSynchronizerWorker(
    context: Context,
    parameters: WorkerParameters,
    internal val syncController: SyncController,
    internal val accountsRepository: AccountsRepository,
    internal val database: Database,
    internal val moshi: Moshi,
    internal val boardSynchronizerRepository: TormeRaManager,
    internal val api: CloudSyncApiClient,
    internal val postItArchiveBoardExporter: Provider<BoardFileExporter>,
) : CoroutineWorker(context, parameters) {

    internal val log = Log

    /** Whether this is a sync the user started ("manual_sync"). */
    internal var overwriteRemote = false

    /** How a board changed both here and on the server is handled ("sync_conflict_behavior"). */
    internal var syncState = ConflictBehavior.SET_CONFLICT_STATE

    override suspend fun doWork(): Result = syncBoards()

    /**
     * Syncs one board against its server copy [remote] (null: the server has none). A board only on
     * the server is read down from its index; a board deleted here is dropped once its deletion is
     * synced; a board changed only on the server takes the server's copy; one changed on both sides,
     * or deleted on one and changed on the other, is put in conflict unless [conflictBehavior] picks
     * a side (KEEP_BOTH keeps the local one as a copy); local changes are uploaded (the board's
     * archive, each entry a part: the changed ones and index.json, which lists them all) and the server's index is committed as the synced state. Failures leave the board
     * in the error state with their reason.
     */
    internal suspend fun syncBoard(boardId: ItemId, remote: BoardInfoResponse?, conflictBehavior: ConflictBehavior): Result {
        val queries = database.boardQueries
        val board = queries.selectByUuid(boardId).executeAsOneOrNull()
        if (board == null) {
            // Only on the server: the board is read down from its index.
            if (remote != null) {
                val userId = accountsRepository.awaitCurrent().identity?.user?.id?.let(::BoardModel)
                queries.insertBoard(
                    boardId, ParcelableUuid2(UUID.randomUUID()), remote.boardName, Instant.ofEpochMilli(remote.createdTimestamp), null,
                    false, null, null, SyncState.SYNCED, Instant.ofEpochMilli(remote.changedTimestamp), Instant.now(),
                    remote.hash, remote.parent, remote.hash, userId,
                )
            }
            return Result.success()
        }
        val localChanged = board.syncedHash == null || board.changeHash != board.syncedHash
        val remoteChanged = remote != null && remote.hash != board.syncedHash
        // Deleted on one side while changed on the other: the user decides (the library's conflict
        // kinds); taking the server's side restores the board deleted here, or deletes the board
        // the server lost.
        if (board.isDeleted) {
            when {
                remoteChanged && conflictBehavior == ConflictBehavior.SET_CONFLICT_STATE ->
                    queries.updateSyncError(SyncState.CONFLICT, Instant.now(), null, boardId)
                remoteChanged && conflictBehavior == ConflictBehavior.USE_REMOTE -> {
                    queries.restoreBoards(listOf(boardId))
                    takeRemote(boardId, remote!!)
                }
                else -> queries.deleteBoards(listOf(boardId))
            }
            return Result.success()
        }
        if (remote == null && board.syncedHash != null && localChanged) {
            if (conflictBehavior == ConflictBehavior.SET_CONFLICT_STATE) {
                queries.updateSyncError(SyncState.CONFLICT, Instant.now(), DeletionState.DELETED_REMOTELY, boardId)
                return Result.success()
            }
            if (conflictBehavior == ConflictBehavior.USE_REMOTE) {
                queries.deleteBoards(listOf(boardId))
                return Result.success()
            }
        }
        if (remoteChanged && (!localChanged || conflictBehavior == ConflictBehavior.USE_REMOTE || conflictBehavior == ConflictBehavior.KEEP_BOTH)) {
            if (localChanged && conflictBehavior == ConflictBehavior.KEEP_BOTH) {
                // The local board lives on as a copy, synced as a new board.
                boardSynchronizerRepository.syncBoards((syncController as NoteRepository).duplicateBoards(setOf(boardId), true))
            }
            takeRemote(boardId, remote!!)
            return Result.success()
        }
        if (!localChanged) {
            log.info("Board $boardId has no local changes")
            return Result.success()
        }
        if (remoteChanged && conflictBehavior != ConflictBehavior.USE_LOCAL) {
            queries.updateSyncError(SyncState.CONFLICT, Instant.now(), null, boardId)
            return Result.success()
        }

        // A board never changed has no change hash yet: it gets one as a change would, for its index to name.
        if (board.changeHash == null) {
            (syncController as NoteRepository).updateSearchIndex(setOf(boardId))
            return syncBoard(boardId, remote, conflictBehavior)
        }
        val chunkHash = board.changeHash
        val file = File.createTempFile("sync", ".zip", applicationContext.cacheDir)
        try {
            // The server's copy is not the one last synced here: every file is sent, not only the changed ones.
            val export = uploadBoardFile(board, file, mergeExistingChunks = remote?.hash != board.syncedHash, shortDeviceList = false)
                .getOrElse { return failed(boardId, CloudSyncAPIError.UnknownError(it)) }
            // Each entry of the archive is a part of the board; index.json, the board's file list, goes last.
            ZipFile(file).use { zip ->
                for (entry in zip.entries().toList().sortedBy { it.name == INDEX }) {
                    val bytes = zip.getInputStream(entry).use { it.readBytes() }
                    val part = MultipartBody.Part.createFormData("file", entry.name, bytes.toRequestBody())
                    val key = "$boardId/${entry.name}"
                    var upload = api.executeCall({ it.uploadPartCall(key, part) }, { it.body()!! }, { null })
                    // The server holds the part from an earlier upload: it is replaced.
                    if ((upload as? NetResult.Failure)?.error is CloudSyncAPIError.Conflict) {
                        upload = api.executeCall({ it.retryPartUploadCall(key, part) }, { it.body()!! }, { null })
                    }
                    if (upload is NetResult.Failure) {
                        return failed(boardId, upload.error)
                    }
                }
            }
            val indexFile = when (val read = api.executeCall({ it.fetchIndexFile(boardId.toString()) }, { it.body()!! }, { null })) {
                is NetResult.Success -> read.value as IndexFileResponse
                is NetResult.Failure -> return failed(boardId, read.error)
            }
            commitBoardUpload(board, chunkHash, export.fileInfos, indexFile)
        } finally {
            file.delete()
        }
        return Result.success()
    }

    /** The board takes the server's copy: its name, with the server's hash as the synced one. */
    private fun takeRemote(boardId: ItemId, remote: BoardInfoResponse) {
        val changed = Instant.ofEpochMilli(remote.changedTimestamp)
        database.boardQueries.renameBoard(remote.boardName, changed, boardId)
        database.boardQueries.updateBoardFields(SyncState.SYNCED, Instant.now(), changed, remote.hash, remote.parent, remote.hash, boardId)
    }

    private fun failed(boardId: ItemId, error: CloudSyncAPIError): Result {
        log.warn("Syncing board $boardId failed: $error")
        database.boardQueries.updateSyncError(SyncState.ERROR, Instant.now(), toCloudSyncError(error), boardId)
        return Result.failure()
    }

    /** The reason kept on a board whose sync failed with [error]; null when none fits. */
    internal fun toCloudSyncError(error: CloudSyncAPIError): DeletionState? = when (error) {
        is CloudSyncAPIError.NetworkNotConnectedError -> DeletionState.OFFLINE
        is CloudSyncAPIError.Idle -> DeletionState.SESSION_EXPIRED
        is CloudSyncAPIError.NotFound -> DeletionState.DELETED_REMOTELY
        else -> null
    }

    internal object Log {
        fun info(message: String) = Timber.i(message)
        fun warn(message: String) = Timber.w(message)
        fun error(message: String) = Timber.e(message)
    }

    private companion object {
        const val INDEX = "index.json"
    }
}
