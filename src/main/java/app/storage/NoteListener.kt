package app.storage

/** Told by the queue's tasks which notes they changed. */
interface NoteListener {
    fun onNotesUpdated(noteUuids: Set<*>)
}
