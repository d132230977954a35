/*
 * Redraws the board widgets that show any board in a given set. run reads the current widget
 * settings once and asks the widget manager for every BoardWidgetProvider widget id. For each id
 * whose settings are board settings naming one of the boards, it launches updateBoardWidget in the
 * passed scope. run returns once the launches are made, and the redraws finish as children of that
 * scope.
 */
package app.widget.update

import android.content.ComponentName
import com.quaranix.postit.feature.widget.board.BoardWidgetProvider
import com.quaranix.postit.feature.widget.common.WidgetSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.geo.ItemId
import app.content.ErrorReporter

class BoardUuidUpdateJob(private val updater: BoardWidgetUpdater,
                         private val boardUuids: Set<ItemId>) {
    suspend fun run(scope: CoroutineScope) {
        val settings = updater.widgetSettingsRepository.awaitCurrent()
        val appWidgetIds = updater.appWidgetManager
            .getAppWidgetIds(ComponentName(updater.context, BoardWidgetProvider::class.java))

        // An id with no settings entry yields null and is skipped silently. Settings of another
        // widget type are reported to ErrorReporter and also skipped.
        appWidgetIds.forEach { widgetId ->
            val widget = settings.widgets[widgetId]?.let { found ->
                if (found is WidgetSettings.Widget.Board) {
                    found
                } else {
                    ErrorReporter.report(IllegalStateException("Expected settings for widget $widgetId " +
                        "to be of type ${WidgetSettings.Widget.Board::class.java} but was ${found.javaClass}"))
                    null
                }
            }

            if (widget != null && widget.boardUuid in boardUuids) {
                scope.launch {
                    updater.updateBoardWidget(widgetId, widget)
                }
            }
        }
    }
}
