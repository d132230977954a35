/*
 * Moves the content of a set of boards into a target board inside one database transaction, then
 * tells every board listener about all boards involved. The task is always ready. An empty set
 * does nothing and still returns Unit.
 */
package app.board2

import app.persistence.Database
import app.geo.ItemId
import appsupport.Benchmark
import app.storage.BoardStore
import app.storage.Task

class BoardRefreshAction (
    private val targetUuid: ItemId,
    private val uuids: Set<ItemId>,
    private val force: Boolean
) : Task<Any?>() {

    override val isReady: Boolean
        get() = true

    override suspend fun execute(
        store: BoardStore,
        database: Database,
        benchmark: Benchmark
    ): Any? {
        if (uuids.isNotEmpty()) {
            database.transaction {
                database.boardQueries.moveContent(uuids, targetUuid, force)
            }
            // The target is added so listeners also refresh the destination. For example, uuids
            // {A, B} with target T gives {A, B, T}.
            val affectedUuids = uuids + targetUuid
            store.boardListeners.forEach { listener ->
                listener.onBoardsUpdated(affectedUuids)
            }
        }
        return Unit
    }
}
