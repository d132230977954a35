package app.note

/**
 * Why a board's last sync failed, kept in the board row's syncError column by name.
 */
enum class DeletionState {
    OFFLINE,
    SESSION_EXPIRED,
    DELETED_REMOTELY,
}
