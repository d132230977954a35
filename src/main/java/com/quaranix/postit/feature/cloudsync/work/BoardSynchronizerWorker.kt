package com.quaranix.postit.feature.cloudsync.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.cloudsync.CloudSyncApiClient
import app.cloudsync.ConflictBehavior
import app.cloudsync.NetResult
import app.cloudsync.retryPartUploadCall
import app.cloudsync.uploadPartCall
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
import app.archive.importer.WelcomeBoardImporterImpl
import app.sync.boards.syncBoards
import app.tormera.TormeRaManager
import com.quaranix.postit.feature.cloudsync.api.CloudSyncApi.CloudSyncAPIError
import com.quaranix.postit.feature.cloudsync.model.BoardInfoResponse
import com.quaranix.postit.feature.cloudsync.model.IndexFileResponse
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.squareup.moshi.Moshi
import java.io.File
import java.io.InputStream
import java.time.Instant
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import javax.inject.Provider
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
    internal val boardImporter: Provider<WelcomeBoardImporterImpl>,
) : CoroutineWorker(context, parameters) {

    internal val log = Log

    /** Whether this is a sync the user started ("manual_sync"). */
    internal var overwriteRemote = false

    /** How a board changed both here and on the server is handled ("sync_conflict_behavior"). */
    internal var syncState = ConflictBehavior.SET_CONFLICT_STATE

    override suspend fun doWork(): Result = syncBoards()

    /**
     * Syncs one board against its server copy [remote] (null: the server has none). A board only on
     * the server is read down; a board deleted here is dropped once its deletion is synced; a board
     * changed only on the server takes the server's copy (its files, read down as an archive that
     * replaces the board here); one changed on both sides, or deleted on one and changed on the
     * other, is put in conflict unless [conflictBehavior] picks a side (KEEP_BOTH keeps the local one
     * as a copy); local changes are uploaded (the board's archive, each entry a part: the changed ones
     * and index.json, which lists them all) and the server's index is committed as the synced state.
     * Failures leave the board in the error state with their reason.
     */
    internal suspend fun syncBoard(boardId: ItemId, remote: BoardInfoResponse?, conflictBehavior: ConflictBehavior): Result {
        val queries = database.boardQueries
        val board = queries.selectByUuid(boardId).executeAsOneOrNull()
        if (board == null) {
            // Only on the server: the board is read down.
            return if (remote != null) takeRemote(boardId, remote) else Result.success()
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
                    return takeRemote(boardId, remote!!)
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
            return takeRemote(boardId, remote!!)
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

    /**
     * The board takes the server's copy [remote]: the files its index lists are read down into an
     * archive, which replaces the board here and is stored as synced.
     */
    private suspend fun takeRemote(boardId: ItemId, remote: BoardInfoResponse): Result {
        val indexFile = when (val read = api.executeCall({ it.fetchIndexFile(boardId.toString()) }, { it.body()!! }, { null })) {
            is NetResult.Success -> read.value as IndexFileResponse
            is NetResult.Failure -> return failed(boardId, read.error)
        }
        val file = File.createTempFile("sync", ".zip", applicationContext.cacheDir)
        try {
            ZipOutputStream(file.outputStream()).use { zip ->
                for (part in indexFile.files.orEmpty()) {
                    val read = api.executeCall({ it.downloadPart("$boardId/${part.name}") }, { it.body()!!.byteStream() }, { null })
                    if (read is NetResult.Failure) {
                        return failed(boardId, read.error)
                    }
                    zip.putNextEntry(ZipEntry(part.name))
                    ((read as NetResult.Success).value as InputStream).use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
            val userId = accountsRepository.awaitCurrent().identity?.user?.id?.let(::BoardModel)
            runCatching { boardImporter.get().importSynced(file, userId) }
                .onFailure { return failed(boardId, CloudSyncAPIError.UnknownError(it)) }
        } finally {
            file.delete()
        }
        log.info("Board $boardId read down at ${remote.hash}")
        return Result.success()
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
