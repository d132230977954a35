package app.cloudsync

/**
 * What a board sync does when the board changed both here and on the server; passed to the sync
 * worker by name ("sync_conflict_behavior").
 */
enum class ConflictBehavior {
    /** Mark the board as in conflict and let the user choose. */
    SET_CONFLICT_STATE,

    /** Overwrite the server copy with the local board. */
    USE_LOCAL,

    /** Replace the local board with the server copy. */
    USE_REMOTE,

    /** Keep the local board as a copy and take the server copy. */
    KEEP_BOTH,
}
