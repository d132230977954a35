package app.board4

import app.sync.BoardSyncState
import java.time.Instant

/**
 * Holds the instant at which the data was last synced.
 */
class LastSyncedState(
    val lastSynced: Instant,
) : BoardSyncState()
