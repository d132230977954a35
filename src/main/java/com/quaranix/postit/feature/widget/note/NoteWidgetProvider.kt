/*
 * Responds to the single-note widget's system callbacks by handing each one to an injected
 * collaborator. Deletions go to the settings repository, option changes and updates redraw the
 * affected widgets through NoteWidgetUpdater, and a state change logs an install event. Every
 * callback dereferences a lateinit field, so injection must finish before the first callback
 * arrives.
 */
package com.quaranix.postit.feature.widget.note

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import com.quaranix.postit.feature.widget.common.BaseWidgetReceiver
import com.quaranix.postit.feature.widget.common.WidgetSettingsRepository
import dagger.hilt.android.AndroidEntryPoint
import app.analytics.AnalyticsTracker
import app.widget.update.WidgetIdsUpdate
import javax.inject.Inject
import app.notewidget.NoteWidgetUpdater
import kotlinx.coroutines.coroutineScope

@AndroidEntryPoint
class NoteWidgetProvider : Hilt_NoteWidgetProvider() {

    @Inject
    lateinit var widgetSettingsRepository: WidgetSettingsRepository

    @Inject
    lateinit var analytics: AnalyticsTracker

    @Inject
    lateinit var noteWidgetUpdater: NoteWidgetUpdater

    override suspend fun onWidgetsDeleted(ids: IntArray) {
        // All deleted ids go to the repository in a single WidgetIdsUpdate rather than one call
        // per id.
        widgetSettingsRepository.update(WidgetIdsUpdate(ids, 2))
    }

    override suspend fun onWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        // newOptions is never read; only the id is passed on for a full refresh.
        noteWidgetUpdater.refreshWidget(appWidgetId)
    }

    override suspend fun onWidgetStateChanged(context: Context) {
        analytics.trackWidgetInstalled("single-note")
    }

    override suspend fun onWidgetsUpdated(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Refreshes run one after another in array order. An exception from one skips the rest,
        // and an empty array does nothing.
        coroutineScope {
            appWidgetIds.forEach { widgetId ->
                noteWidgetUpdater.refreshWidget(widgetId)
            }
        }
    }

}
