/*
 * Implements FileParser by writing a board bundle into a file. parse moves to the IO dispatcher
 * and hands the exporter itself to a new BoardBundleWriter. From outside this class the writer can
 * reach only the public properties; contentResolver and imageRepository are private.
 */
package app.board

import android.content.ContentResolver
import android.content.Context
import app.geo.ItemId
import app.persistence.Database
import app.sync.BoardRenderer
import app.sync.ImageProcessor
import app.sync.SyncController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class BoardBundleExporter(
    val context: Context,
    private val contentResolver: ContentResolver,
    val boardRepository: SyncController,
    val boardRenderer: BoardRenderer,
    private val imageRepository: ImageProcessor,
    val imageExporter: ImageExporter,
    val database: Database
) : FileParser {
    override suspend fun parse(boardUuid: ItemId, file: File) {
        withContext(Dispatchers.IO) {
            BoardBundleWriter(boardUuid, file).generate(this@BoardBundleExporter)
        }
    }
}
