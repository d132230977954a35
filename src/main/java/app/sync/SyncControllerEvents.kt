package app.sync

import app.persistence.Database
import app.storage.BoardStore
import app.storage.Task
import appsupport.Benchmark

/**
 * SyncController.sendEvent (SyncControllerRest): queues [update] under [tag] on the repository's
 * operations queue rather than running it here, so updates run in queue order; returns once it has
 * run.
 */
suspend fun SyncController.sendEvent(
    tag: String,
    update: suspend (store: BoardStore, database: Database, benchmark: Benchmark) -> Any,
): Any? = (this as NoteRepository).operationsQueue.enqueue(BoardEvent(tag, update))

/**
 * The block form of BoardUpdateAction (which waits on the board model): runs [update] on the queue;
 * [tag] names it in the queue's log. It asks for no sync.
 */
private class BoardEvent(
    private val tag: String,
    private val update: suspend (store: BoardStore, database: Database, benchmark: Benchmark) -> Any,
) : Task<Any?>() {
    override val isReady: Boolean
        get() = false

    override suspend fun execute(store: BoardStore, database: Database, benchmark: Benchmark): Any? =
        update(store, database, benchmark)

    override fun toString(): String = tag
}
