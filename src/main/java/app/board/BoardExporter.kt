/*
 * Exports one board to a file by running a BoardExportTask on the IO dispatcher, passing this
 * exporter along with the board id and target file.
 */
package app.board

import android.content.ContentResolver
import android.content.Context
import app.sync.BoardRenderer
import app.board.work.BoardRepository
import app.board.work.ImageRepository
import app.sync.MaxPixels
import app.content.UuidFileResolver
import app.geo.ItemId
import app.persistence.Database
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class BoardExporter(
    val context: Context,
    val resolver: ContentResolver,
    val boardRepository: BoardRepository,
    val boardRenderer: BoardRenderer,
    val imageRepository: ImageRepository,
    val database: Database,
    val tempFileManager: UuidFileResolver
) : ImageCopier {
    val thumbnailCache: MaxPixels = MaxPixels(10_000_000)

    override suspend fun saveBoardToFile(id: ItemId, file: File) {
        // withContext suspends the caller until the task ends, so saveBoardToFile returns only
        // after the export completes or throws.
        withContext(Dispatchers.IO, BoardExportTask(this@BoardExporter, id, file, null, 3))
    }
}
