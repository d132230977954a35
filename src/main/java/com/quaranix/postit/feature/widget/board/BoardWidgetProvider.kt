/*
 * Board widget receiver that takes its dependencies from the app component on its first broadcast
 * and then reacts to the base receiver's suspend callbacks. Deleted widgets have their settings
 * updated and their image files removed. A resize redraws the one widget, and updates refresh the
 * given ids through the board updater. Each state change is reported to analytics as a board
 * widget install.
 */
package com.quaranix.postit.feature.widget.board

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.analytics.AnalyticsTracker
import app.di.AppComponent
import com.quaranix.postit.feature.widget.common.BaseWidgetReceiver
import com.quaranix.postit.feature.widget.common.WidgetSettingsRepository
import app.widget.update.BoardWidgetUpdater
import app.widget.update.WidgetIdsUpdate
import app.widget.update.WidgetUpdateRunner
import app.sync.ImageRepository
import injection.ComponentLookup
import kotlinx.coroutines.coroutineScope

class BoardWidgetProvider : BaseWidgetReceiver() {

    private lateinit var analytics: AnalyticsTracker
    private lateinit var settings: WidgetSettingsRepository
    private lateinit var imageRepository: ImageRepository
    lateinit var boardWidgetUpdater: BoardWidgetUpdater

    /**
     * The volatile flag lets later broadcasts skip the lock. The second check inside the lock
     * keeps two threads from both filling the fields.
     */
    @Volatile
    private var initialized = false
    private val lock = Any()

    override fun onReceive(context: Context, intent: Intent) {
        if (!initialized) {
            synchronized(lock) {
                if (!initialized) {
                    val appComponent = (ComponentLookup.generatedComponent(context) as AppComponent)
                    analytics = appComponent.analyticsProvider.get()
                    settings = appComponent.widgetSettingsRepositoryProvider.get()
                    imageRepository = appComponent.imageRepositoryProvider.get()
                    boardWidgetUpdater = appComponent.createWidgetUpdater()
                    initialized = true
                }
            }
        }

        super.onReceive(context, intent)
    }

    override suspend fun onWidgetsDeleted(widgetIds: IntArray) {
        // The settings update runs first, so it is already done if deleting the files throws.
        settings.update(WidgetIdsUpdate(widgetIds, DEFAULT_ID))

        imageRepository.deleteFiles(widgetIds.toList())
    }

    /** A resized widget is drawn again at its new size. */
    override suspend fun onWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) =
        WidgetUpdateRunner(this, appWidgetId, 0).run()

    override suspend fun onWidgetStateChanged(context: Context) {
        super.onWidgetStateChanged(context)
        // Sent after the base handling returns, once for each call.
        analytics.trackWidgetInstalled("board")
    }

    override suspend fun onWidgetsUpdated(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) = coroutineScope {
        // coroutineScope lets the callback suspend until refreshWidgets returns.
        boardWidgetUpdater.refreshWidgets(appWidgetIds)
    }

    companion object {
        const val DEFAULT_ID = 0
    }
}
