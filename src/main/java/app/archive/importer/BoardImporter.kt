package app.archive.importer

import app.geo.ItemId
import com.quaranix.postit.common.importer.ImportResult
import java.io.File

/**
 * Imports Post-it archives into boards: an archive file into one board (BoardImportAction), and the
 * welcome boards shipped with the app (on the first start and from the developer menu).
 */
interface BoardImporter {
    suspend fun import(file: File, boardUuid: ItemId, keepNotes: Boolean, validateBoard: Boolean): ImportResult

    suspend fun importWelcomeBoards(initial: Boolean)
}
