package app.board

import android.content.Context
import app.geo.FolderId
import app.geo.ImageOrientation
import app.geo.ItemId
import app.info.AppInfo
import app.persistence.Database
import app.sync.BoardRenderer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Collections

/**
 * Exports one board through CanvasRenderer, which reads back through this parser; the repository
 * handles are held for that renderer.
 */
class BoardFileExporter(
    private val context: Context,
    private val database: Database,
    private val imageExporter: ImageExporter,
    private val boardRenderer: BoardRenderer,
    private val appInfo: AppInfo
) : FileParser {
    // Maps the orientation code read for the capture; codes outside 2..8 count as UP.
    private suspend fun readOrientation(id: FolderId): ImageOrientation =
        when (imageExporter.readCaptureOrientation(id)) {
            // Codes 2..8 follow the EXIF orientation numbering, each mapped to its rotation and
            // mirroring.
            2 -> ImageOrientation.DOWN_MIRRORED
            3 -> ImageOrientation.DOWN
            4 -> ImageOrientation.UP_MIRRORED
            5 -> ImageOrientation.LEFT_MIRRORED
            6 -> ImageOrientation.RIGHT
            7 -> ImageOrientation.RIGHT_MIRRORED
            8 -> ImageOrientation.LEFT
            else -> ImageOrientation.UP
        }

    /**
     * Wrapped read-only so callers cannot change the query results they get.
     */
    private fun listBoardImages(boardId: ItemId) =
        Collections.unmodifiableList(database.captureQueries.boardCapturesQuery(boardId).executeAsList())

    private fun listBoardNotes(boardId: ItemId) =
        Collections.unmodifiableList(database.noteQueries.boardNoteOcrQuery(boardId).executeAsList())

    override suspend fun parse(boardUuid: ItemId, file: File) {
        // Rendering and file writing block, so they run on the IO dispatcher rather than the
        // caller's.
        withContext(Dispatchers.IO) {
            // Preview mode and high resolution are off, so this always writes the plain full
            // export into the file.
            CanvasRenderer(boardUuid, hiRes = false, previewMode = false, file).generate(this@BoardFileExporter)
        }
    }
}
