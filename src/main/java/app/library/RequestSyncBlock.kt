package app.library

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The library's sync request: syncs every board of the signed-in user. A throttled request is the
 * automatic one on start; an unthrottled one was asked for by the user, so its errors are shown
 * (the sync's manualSync).
 */
internal class RequestSyncBlock(
    private val presenter: LibraryPresenter,
    private val throttled: Boolean,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.boardSynchronizerRepository.handleAuthState(!throttled)
    }
}
