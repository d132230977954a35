/*
 * Note action that cancels the note with the given id, which may be null; two instances are equal
 * when their ids match, both null included, and a null id hashes to 0.
 */
package app.navigation

import app.geo.SyncId

class CancelNote(override val noteUuid: SyncId?) : NoteAction() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is CancelNote) return false

        if (noteUuid != other.noteUuid) return false

        return true
    }

    override fun hashCode(): Int {
        return noteUuid.hashCode()
    }

    override fun toString(): String = "Cancel(noteUuid=$noteUuid)"
}
