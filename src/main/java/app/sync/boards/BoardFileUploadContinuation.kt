package app.sync.boards

import com.quaranix.postit.feature.cloudsync.work.BoardSynchronizerWorker
import app.note.Board
import java.io.File
import kotlinx.coroutines.withContext
import up.j0_2

/**
 * Exports the board into file; chunk reuse is off only when neither mergeExistingChunks nor
 * shortDeviceList is set.
 */
internal suspend fun BoardSynchronizerWorker.uploadBoardFile(
    board: Board,
    file: File,
    mergeExistingChunks: Boolean,
    shortDeviceList: Boolean,
): Result<ExportResult> {
    val postItBoardExporter = postItArchiveBoardExporter.get()

    // The export runs on the dispatcher j0_2.a rather than the caller's context.
    return withContext(j0_2.a) {
        postItBoardExporter.export(
            board.uuid,
            true,
            !mergeExistingChunks && !shortDeviceList,
            file,
        )
    }
}
