package app.sync

import appsupport.Benchmark
import app.persistence.Database
import app.storage.BoardStore

/**
 * Runs one of the cleaner's counts, chosen by [kind]; the invocation arguments are ignored.
 */
class TormeRaCoroutine(
    private val cleaner: ResourceCleaner,
    private val kind: Int,
) {
    suspend operator fun invoke(
        store: BoardStore,
        database: Database,
        benchmark: Benchmark,
    ): Any = when (kind) {
        // Any kind other than 0 or 1, including negative values, counts unused notes.
        0 -> cleaner.countUnusedCaptures()
        1 -> cleaner.countUnusedBoardThumbnails()
        else -> cleaner.countUnusedNotes()
    }
}
