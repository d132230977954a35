/*
 * Adapts the FileParser contract to a one-shot BoardExportTask. Each parse call builds a fresh
 * task from the stored dependencies plus the given board and file, then runs it off the caller's
 * thread.
 */
package app.board

import android.content.ContentResolver
import android.content.Context
import app.geo.ItemId
import app.persistence.Database
import app.sync.BoardRenderer
import app.sync.ImageProcessor
import app.sync.SyncController
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BoardExporter2(
    val context: Context,
    val resolver: ContentResolver,
    val boardRepository: SyncController,
    boardRenderer: BoardRenderer,
    val imageRepository: ImageProcessor,
    val imageExporter: ImageExporter,
    val database: Database,
) : FileParser {

    override suspend fun parse(board: ItemId, file: File) {
        // Suspends until the task's run returns, with the work moved to Dispatchers.Default; any
        // exception thrown by run reaches the caller of parse.
        withContext(Dispatchers.Default) {
            BoardExportTask(
                resolver = resolver,
                imageRepository = imageRepository,
                boardRepository = boardRepository,
                context = context,
                imageExporter = imageExporter,
                database = database,
                board = board,
                file = file,
            ).run()
        }
    }
}
