/*
 * Keeps WidgetSettings in a DataStore backed by a JSON file and serialized with the Moshi adapter.
 * settings exposes the store's data flow, while update and awaitCurrent come from DataStoreWriter.
 * A corrupt file is reported and replaced with empty settings. Settings kept in the older
 * "widgets" shared preferences are migrated into the store while it holds no widgets.
 */
package com.quaranix.postit.feature.widget.common

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.migrations.SharedPreferencesMigration
import com.squareup.moshi.Moshi
import kotlinx.coroutines.flow.Flow
import dagger.Lazy
import app.content.ErrorReporter
import datastore.MoshiSerializer
import app.enhance.data.DataStoreWriter
import java.io.File

class WidgetSettingsRepositoryImpl(
        context: Context,
        moshi: Lazy<Moshi>
) : DataStoreWriter<WidgetSettings>(), WidgetSettingsRepository {

    override val dataStore: DataStore<WidgetSettings> = DataStoreFactory.create(
            MoshiSerializer({ moshi.get().adapter(WidgetSettings::class.java) }, { WidgetSettings() }, "settings"),
            ReplaceFileCorruptionHandler { e: CorruptionException ->
                ErrorReporter.reportWithMessage(e, "Settings is corrupt")
                WidgetSettings()
            },
            listOf(
                    // Moves the background setting of favorites widgets out of the "widgets" shared preferences
                    SharedPreferencesMigration(
                            context = context,
                            sharedPreferencesName = "widgets",
                            shouldRunMigration = { it.widgets.isEmpty() },
                            migrate = { prefs, widgetSettings ->
                                val widgets = widgetSettings.widgets.toMutableMap()
                                for (key in prefs.getAll().keys) {
                                    // Keys have the form "<widgetId>:isTransparent". For example,
                                    // "42:isTransparent" set to false becomes widget 42 as
                                    // Favorites with SOLID. Keys whose prefix is not an integer
                                    // are skipped, and a widget ID already in the map keeps its
                                    // existing entry.
                                    if (key.endsWith(":isTransparent")) {
                                        val widgetId = key.removeSuffix(":isTransparent").toIntOrNull()
                                        if (widgetId != null && widgetId !in widgets) {
                                            val isTransparent: Boolean = prefs.getBoolean(key, true)
                                            val background = if (isTransparent) WidgetBackground.TRANSPARENT else WidgetBackground.SOLID
                                            widgets[widgetId] = WidgetSettings.Widget.Favorites(background)
                                        }
                                    }
                                }
                                widgetSettings.copy(widgets = widgets)
                            }
                    )
            )
    ) { File(context.filesDir, "datastore/widget-settings.json") }

    override val settings: Flow<WidgetSettings> = dataStore.data
}
