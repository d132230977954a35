/*
 * Redraws placed favourites widgets through the WidgetUpdater at the size the subclass gives,
 * records deleted widget ids in the settings repository, and reports widget state changes to
 * analytics. The lateinit fields below must all be set before any callback runs.
 */
package app.widget.favorites

import android.appwidget.AppWidgetManager
import android.content.Context
import app.analytics.AnalyticsTracker
import app.sync.BoardRepository
import app.sync.SyncController
import app.widget.update.WidgetIdsUpdate
import app.widgets.WidgetUpdater
import com.quaranix.postit.feature.widget.common.BaseWidgetReceiver
import com.quaranix.postit.feature.widget.common.WidgetSettingsRepository
import kotlinx.coroutines.flow.first

/**
 * The small and large favourites widgets: each placed widget is redrawn at its subclass's size, with
 * the "+" button only while there is a board to add the note to.
 */
abstract class BaseFavoritesWidgetProvider : BaseWidgetReceiver() {
    lateinit var analytics: AnalyticsTracker
    lateinit var widgetSettingsRepository: WidgetSettingsRepository
    lateinit var widgetRefresher: WidgetUpdater
    lateinit var syncController: SyncController

    abstract fun getWidgetSize(): WidgetSize

    override suspend fun onWidgetsUpdated(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // The sync controller must also be a BoardRepository; the first emitted board list decides
        // the button once, and the same value is used for every widget in this batch.
        val showAddButton = (syncController as BoardRepository).boards.first().isNotEmpty()
        for (widgetId in appWidgetIds) {
            widgetRefresher.updateWidget(widgetId, getWidgetSize(), showAddButton)
        }
    }

    override suspend fun onWidgetsDeleted(appWidgetIds: IntArray) {
        widgetSettingsRepository.update(WidgetIdsUpdate(appWidgetIds, 1))
    }

    override suspend fun onWidgetStateChanged(context: Context) {
        // Every state change logs an install under the "favorites" name.
        analytics.trackWidgetInstalled("favorites")
    }
}
