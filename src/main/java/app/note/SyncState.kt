package app.note

/** Cloud sync state of a board; app.lifecycle.ResultCollector dispatches on this order. */
enum class SyncState {
    NONE,
    AWAITING_SYNC,
    SYNCING,
    SYNCED,
    ERROR,
    CONFLICT
}
