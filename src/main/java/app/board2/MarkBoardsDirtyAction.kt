package app.board2

import app.geo.ItemId
import app.persistence.Database
import app.storage.BoardStore
import app.storage.Task
import appsupport.Benchmark

/**
 * Flags [boardIds] as holding local modifications; with [remote] the queue then asks for a sync,
 * so the boards go out to the cloud.
 */
class MarkBoardsDirtyAction(private val boardIds: Set<ItemId>, private val remote: Boolean) : Task<Unit>() {
    override val isReady: Boolean
        get() = remote

    override suspend fun execute(store: BoardStore, database: Database, benchmark: Benchmark) {
        database.boardQueries.markAsModified(boardIds)
    }
}
