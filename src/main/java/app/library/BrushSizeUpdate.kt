package app.library

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Started with the presenter: renders the library's search state (the query and its boards) for
 * as long as the presenter stays started.
 */
internal class BrushSizeUpdate(
    private val presenter: LibraryPresenter,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.stateFlow.collect(LibrarySyncStatusCollector(presenter, 0))
    }
}
