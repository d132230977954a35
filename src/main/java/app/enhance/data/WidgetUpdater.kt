package app.enhance.data

import app.geo.SyncId

/** Redraws the single-note widgets: those showing one of the changed notes, or one widget by id. */
interface WidgetUpdater {
    fun updateNotes(noteUuids: Set<SyncId>)

    suspend fun refreshWidget(widgetId: Int)
}
