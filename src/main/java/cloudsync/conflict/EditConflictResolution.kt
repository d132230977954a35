package cloudsync.conflict

/**
 * Which kind of sync conflict the dialog is about; parcelled by name.
 */
enum class EditConflictResolution {
    /** Both copies were edited. */
    EDITS,

    /** Deleted here, edited on the server. */
    DELETE_LOCAL_EDIT_SERVER,

    /** Deleted on the server, edited here. */
    DELETE_SERVER_EDIT_LOCAL,
}
