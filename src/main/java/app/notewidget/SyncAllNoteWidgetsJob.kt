/*
 * Reads the widget settings once, lists the ids of all widgets bound to NoteWidgetProvider, and
 * launches an update in the caller's scope for each id whose note-widget settings point at one of
 * noteUuids. Ids with no settings, or with settings of another widget type, get no update.
 */
package app.notewidget

import android.content.ComponentName
import app.content.ErrorReporter
import app.geo.SyncId
import com.quaranix.postit.feature.widget.common.WidgetSettings
import com.quaranix.postit.feature.widget.note.NoteWidgetProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Updates all note widgets referring to any of the given [noteUuids].
 */
class SyncAllNoteWidgetsJob(
    private val updater: NoteWidgetUpdater,
    private val noteUuids: Set<SyncId>,
) {

    suspend fun run(scope: CoroutineScope) {
        // The settings are read once before the loop, so every widget is checked against the same
        // snapshot.
        val settings = updater.widgetSettingsRepository.awaitCurrent()

        val widgetIds = updater.appWidgetManager.getAppWidgetIds(
            ComponentName(
                updater.context,
                NoteWidgetProvider::class.java,
            )
        )

        widgetIds.forEach { widgetId ->
            var current = settings.widgets[widgetId]
            // Settings of another widget type are reported and skipped
            if (current != null && current !is WidgetSettings.Widget.Note) {
                ErrorReporter.report(
                    IllegalStateException(
                        "Expected settings for widget $widgetId to be of type " +
                            "${WidgetSettings.Widget.Note::class.java} but was ${current.javaClass}"
                    )
                )
                // Clearing current makes the cast below yield null instead of throwing, so this
                // widget is skipped.
                current = null
            }
            val widget = current as WidgetSettings.Widget.Note?
            if (widget != null && widget.noteUuid in noteUuids) {
                // Each matching widget updates in its own coroutine, and run returns without
                // waiting for them.
                scope.launch {
                    updater.updateWidget(
                        widgetId = widgetId,
                        current = widget,
                        updateMethod = updater::refreshWidget.asCustomUpdateMethod(),
                    )
                }
            }
        }
    }
}
