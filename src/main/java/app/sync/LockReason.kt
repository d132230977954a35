package app.sync

/**
 * Why a board is locked in NoteRepository: the holder's tag, compared on acquire and release.
 */
enum class LockReason {
    LocalUserModification,
}
