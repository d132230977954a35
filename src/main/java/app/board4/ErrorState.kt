package app.board4

import app.sync.BoardSyncState

/** The board's last synchronization failed for the given kind of reason. */
class ErrorState(
    val type: ErrorType,
) : BoardSyncState()
