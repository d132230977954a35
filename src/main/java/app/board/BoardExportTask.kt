package app.board

import android.content.ContentResolver
import android.content.Context
import android.util.Size
import app.content.FileTarget
import app.geo.ItemId
import app.persistence.Database
import app.sync.ImageProcessor
import app.sync.ImageRepository
import app.sync.SyncController
import app.sync.getBoard
import java.io.File
import java.io.FileNotFoundException
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.flow.first

/**
 * Writes the image of one board into [file]: the image repository draws the board as large as its
 * largest image allows, keeping the board's proportions, and the PNG it keeps is copied over.
 */
class BoardExportTask(
    private val resolver: ContentResolver,
    private val imageRepository: ImageProcessor,
    private val boardRepository: SyncController,
    private val context: Context,
    private val imageExporter: ImageExporter,
    private val database: Database,
    private val board: ItemId,
    private val file: File,
) {
    suspend fun run() {
        val groupBoard = boardRepository.getBoard(board).first() ?: throw FileNotFoundException("No board with UUID $board")
        val maxSize = (imageRepository as ImageRepository).maxSize
        val bounds = groupBoard.bounds
        val scale = min(maxSize.width / max(1f, bounds.width()), maxSize.height / max(1f, bounds.height()))
        val size = Size(max(1, (bounds.width() * scale).toInt()), max(1, (bounds.height() * scale).toInt()))
        val uri = imageRepository.loadBitmapAsync(FileTarget(board, size))
        (resolver.openInputStream(uri) ?: throw FileNotFoundException("No image of board $board")).use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
    }
}
