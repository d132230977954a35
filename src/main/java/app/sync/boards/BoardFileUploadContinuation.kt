/*
 * Exports a board into the given file with the worker's archive exporter, on the IO dispatcher,
 * and returns the exporter's outcome.
 */
package app.sync.boards

import com.quaranix.postit.feature.cloudsync.work.BoardSynchronizerWorker
import app.notes2.Board
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BoardSynchronizerWorker.uploadBoardFile(
    board: Board,
    file: File,
    mergeExistingChunks: Boolean,
    shortDeviceList: Boolean,
): Result<ExportResult> {
    val postItBoardExporter = postItArchiveBoardExporter.get()

    // The export runs on the IO dispatcher rather than the caller's context.
    return withContext(Dispatchers.IO) {
        // The second argument is always true; the third is true only when both mergeExistingChunks
        // and shortDeviceList are false.
        postItBoardExporter.export(
            board.uuid,
            true,
            !mergeExistingChunks && !shortDeviceList,
            file,
        )
    }
}
