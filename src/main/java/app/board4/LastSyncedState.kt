package app.board4

import java.time.Instant

/**
 * Holds the instant at which the data was last synced.
 */
class LastSyncedState(
    val lastSynced: Instant,
) : NoteBase()
