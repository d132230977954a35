package app.sync

import app.board2.BoardUpdateAction
import app.persistence.Database
import app.storage.BoardStore
import appsupport.Benchmark

/**
 * SyncController.sendEvent (SyncControllerRest): queues [update] under [tag] on the repository's
 * operations queue rather than running it here, so updates run in queue order; returns once it has
 * run.
 */
suspend fun SyncController.sendEvent(
    tag: String,
    update: suspend (store: BoardStore, database: Database, benchmark: Benchmark) -> Any,
): Any? = (this as NoteRepository).operationsQueue.enqueue(BoardUpdateAction(tag, update))

/** Runs [block] under [tag] on the repository's operations queue, in order with the board updates; its result. */
@Suppress("UNCHECKED_CAST")
suspend fun <T : Any> BoardRepository.defer(tag: String, block: suspend () -> T): T =
    (this as NoteRepository).operationsQueue.enqueue(BoardUpdateAction(tag) { _, _, _ -> block() }) as T
