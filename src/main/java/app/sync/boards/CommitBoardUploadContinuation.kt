/*
 * Records a finished board upload locally. It rereads the board and stops if the row is gone or
 * its changeHash differs from the hash the upload was made from. Otherwise it replaces the board's
 * synced-file rows and marks the board synced with the server's index metadata.
 */
package app.sync.boards

import com.quaranix.postit.feature.cloudsync.model.IndexFileResponse
import com.quaranix.postit.feature.cloudsync.work.BoardSynchronizerWorker
import app.notes2.SyncedFileInfo
import app.notes2.Board
import app.note.SyncState
import java.time.Instant

internal suspend fun BoardSynchronizerWorker.commitBoardUpload(
    board: Board,
    chunkHash: String?,
    uploadedFiles: List<SyncedFileInfo>,
    indexFileResponse: IndexFileResponse,
) {
    val query = database.boardQueries

    val dbBoard = query.selectByUuid(board.uuid).executeAsOneOrNull()

    // A null chunkHash matches only a row whose changeHash is also null. Any mismatch returns
    // early, and no rows are written.
    if (dbBoard == null || dbBoard.changeHash != chunkHash) {
        log.info("Board ${board.uuid} was deleted or changed during upload")

        return
    }

    // Clearing first leaves the table holding exactly the uploaded list, with no rows left from
    // earlier uploads.
    database.syncedFiles.deleteByBoard(board.uuid)
    uploadedFiles.forEach { uploadedFileInfo ->
        database.syncedFiles.insert(
            board.uuid,
            uploadedFileInfo.name,
            uploadedFileInfo.modified,
            uploadedFileInfo.hash,
            uploadedFileInfo.origHash,
            uploadedFileInfo.origModified,
        )
    }

    // indexFileResponse.hash fills two of the positions.
    database.boardQueries.updateBoardFields(
        SyncState.SYNCED,
        Instant.now(),
        indexFileResponse.changedTimestamp.let(Instant::ofEpochMilli),
        indexFileResponse.hash,
        indexFileResponse.parent,
        indexFileResponse.hash,
        board.uuid,
    )
}
