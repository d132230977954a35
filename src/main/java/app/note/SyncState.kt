package app.note

/** Cloud sync state of a board. */
enum class SyncState {
    NONE,
    AWAITING_SYNC,
    SYNCING,
    SYNCED,
    CONFLICT,
    ERROR
}
