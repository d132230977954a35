/*
 * Duplicates a board under a new random uuid and returns that uuid. If the source row is missing,
 * it returns null and does nothing. Otherwise it first copies each capture's image in the
 * repository. It then copies the board row and every capture row in one transaction and reports
 * only the new board to listeners. isReady is always false.
 */
package app.board2

import android.content.Context
import app.persistence.Database
import app.geo.FolderId as CaptureId
import app.geo.ItemId
import app.sync.ImageRepository
import appsupport.Benchmark
import app.storage.BoardStore
import app.storage.Task
import java.util.UUID

class ImageRefreshTask (
    context: Context,
    private val imageRepository: ImageRepository,
    private val boardUuid: ItemId,
    private val force: Boolean
) : Task<Any?>() {

    override val isReady: Boolean
        get() = false

    override suspend fun execute(
        store: BoardStore,
        database: Database,
        benchmark: Benchmark
    ): Any? {
        val newBoardUuid = ItemId(UUID.randomUUID())
        val board = database.boardQueries.selectByUuid(boardUuid).executeAsOneOrNull()
            ?: return null

        val captures = database.captureQueries.selectByBoard(boardUuid).executeAsList()
        // Every capture of the board gets a fresh uuid for its copy.
        val captureUuids = captures.associate { capture -> capture.uuid to CaptureId(UUID.randomUUID()) }

        // The image copies run before and outside the transaction, so they are finished before any
        // row is written.
        for ((oldUuid, copyUuid) in captureUuids) {
            imageRepository.copyImage(oldUuid, copyUuid)
        }

        database.transaction {
            database.boardQueries.copy(board, newBoardUuid, force)
            for (capture in captures) {
                // getValue finds every key because the map was built from this same list.
                database.captureQueries.copy(capture, newBoardUuid, captureUuids.getValue(capture.uuid))
            }
            store.boardListeners.forEach { listener ->
                listener.onBoardsUpdated(setOf(newBoardUuid))
            }
        }

        return newBoardUuid
    }
}
