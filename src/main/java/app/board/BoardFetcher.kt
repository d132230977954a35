/*
 * Builds an archive board model by joining the board's stored row, looked up by uuid, with board
 * content produced by BoardLoadingJob on Dispatchers.Default.
 */
package app.board

import app.geo.ItemId
import com.quaranix.postit.archiver.model.PostItArchiveModel
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BoardFetcher(
    val exporter: BoardFileExporter,
    val boardId: ItemId,
) {
    suspend fun fetch(): PostItArchiveModel.Board {
        // A missing row fails fast with FileNotFoundException, before any loading job starts.
        val board = exporter.database.profileStore
            .selectByUuid(boardId)
            .executeAsOneOrNull()
            ?: throw FileNotFoundException("No board with uuid $boardId")

        val boardData = withContext(Dispatchers.Default) {
            BoardLoadingJob(
                owner = exporter,
                request = boardId,
            ).invoke(this)
        }

        // Arguments are positional, so their order must match the Board constructor.
        return PostItArchiveModel.Board(
            board.uuid,
            board.name,
            board.creationDate,
            board.digitalNoteColor,
            boardData,
            board.lastUsedTypefaceId,
        )
    }
}
