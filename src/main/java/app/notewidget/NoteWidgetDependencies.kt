package app.notewidget

import app.geo.SyncId
import com.quaranix.postit.feature.widget.common.WidgetSettings
import com.quaranix.postit.feature.widget.common.WidgetSettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Dependencies used by the note widget configuration activity.
 */
class NoteWidgetDependencies(
    val scope: CoroutineScope,
    val updater: NoteWidgetUpdater,
    val widgetSettingsRepository: WidgetSettingsRepository,
) {
    /**
     * Stores [noteUuid] as the note shown by widget [widgetId] and then updates that widget.
     */
    fun widgetPicked(widgetId: Int, noteUuid: SyncId) {
        scope.launch {
            // The settings are written before the reload so the widget reads the newly picked note
            // when it redraws.
            widgetSettingsRepository.update { settings ->
                settings.copy(widgets = settings.widgets + (widgetId to WidgetSettings.Widget.Note(noteUuid)))
            }
            updater.refreshWidget(widgetId)
        }
    }
}
