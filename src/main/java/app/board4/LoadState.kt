package app.board4

import app.sync.BoardSyncState

/** Board sync states that carry no data. */
abstract class LoadState : BoardSyncState() {

    /** Nothing to show: no board, never synced, or a state without a display. */
    object None : LoadState()

    /** The board is being synchronized. */
    object Syncing : LoadState()
}
