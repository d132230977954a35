package app.sync

/**
 * Why NoteRepository.acquireLock gave no board: it was deleted, or another tag holds it.
 */
sealed class LockFailure

object BoardNotFound : LockFailure()

data class BoardLocked(val lockedTag: LockReason) : LockFailure()
