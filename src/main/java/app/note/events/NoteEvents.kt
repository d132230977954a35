package app.note.events

import app.enhance.data.WidgetUpdater
import app.geo.SyncId

/** Tells [listener] that the note [noteUuid] changed, so the widgets showing it are drawn again. */
fun notifyNoteUpdate(listener: WidgetUpdater, noteUuid: SyncId) = listener.updateNotes(setOf(noteUuid))
