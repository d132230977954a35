/*
 * Fills a small-size favorites widget receiver's inherited dependencies from the app component on
 * its first broadcast, then lets the base class handle every broadcast.
 */
package com.quaranix.postit.feature.widget

import android.content.Context
import android.content.Intent
import app.di.AppComponent
import app.widget.favorites.BaseFavoritesWidgetProvider
import app.widget.favorites.WidgetSize
import injection.ComponentLookup

class NotesWidgetProvider : BaseFavoritesWidgetProvider() {

    override fun getWidgetSize(): WidgetSize = WidgetSize.SMALL

    /**
     * The volatile flag lets later broadcasts skip the lock. The second check inside the lock
     * keeps two threads from fetching the dependencies twice.
     */
    @Volatile
    private var initialized = false
    private val lock = Any()

    /**
     * The fields are filled before super.onReceive so the base handling finds them set.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (!initialized) {
            synchronized(lock) {
                if (!initialized) {
                    val appComponent = (ComponentLookup.generatedComponent(context) as AppComponent)
                    analytics = appComponent.analyticsProvider.get()
                    widgetSettingsRepository = appComponent.widgetSettingsRepositoryProvider.get()
                    widgetRefresher = appComponent.createWidgetRefresher()
                    syncController = appComponent.syncControllerProvider.get()
                    // Set last, so no thread sees the flag before every field is assigned.
                    initialized = true
                }
            }
        }

        super.onReceive(context, intent)
    }
}
