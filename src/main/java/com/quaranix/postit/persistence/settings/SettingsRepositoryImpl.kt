/*
 * Backs the settings repository with an AndroidX DataStore stored in datastore/settings.json under
 * the app's files directory, serialized through a Moshi adapter. The adapter is built only when
 * the serializer first needs it. settings exposes the store's data flow. initialize() forces the
 * first read and, when a tracer is installed, times it.
 */
package com.quaranix.postit.persistence.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import com.squareup.moshi.Moshi
import datastore.MoshiSerializer
import app.content.ErrorReporter
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import app.enhance.data.DataStoreWriter
import dagger.Lazy
import app.telemetry.PerformanceTracer
import app.tracing.NoopRenderTrace
import timber.log.Timber

/**
 * Persists the [Settings] data class as a JSON file via AndroidX DataStore.
 */
class SettingsRepositoryImpl(
    context: Context,
    @SettingsSpecific moshi: Lazy<Moshi>
) : DataStoreWriter<Settings>(), SettingsRepository {

    /**
     * Built eagerly at construction. DataStore allows only one active instance per file, so this
     * object must stay the sole owner of settings.json.
     */
    override val dataStore: DataStore<Settings> =
        DataStoreFactory.create(
            serializer = MoshiSerializer(
                { moshi.get().adapter(Settings::class.java) },
                {
                    // Default value, flagged as still requiring migration.
                    Settings.default.copy().also { it.requiresMigration = true }
                },
                "settings"
            ),
            corruptionHandler = ReplaceFileCorruptionHandler { e ->
                if (e.cause != null) ErrorReporter.report(e) else ErrorReporter.report(e, "Settings is corrupt")
                // On corruption the exception is reported, with an extra message only when it has
                // no cause. The stored contents are then replaced by this default.
                Settings.default
            },
            migrations = listOf(SharedPreferencesMigration(context)),
            produceFile = { File(context.filesDir, "datastore/settings.json") }
        )

    override val settings: Flow<Settings> =
        dataStore.data

    override suspend fun initialize() {
        val tracer = PerformanceTracer.implementation
        // Without a tracer, NoopRenderTrace stands in, so the try/finally below can call onError
        // and stop unconditionally.
        val trace = if (tracer != null) {
            tracer.newTrace("SettingsRepository", "initialize", true)
        } else {
            Timber.w("No implementation has been set yet")
            NoopRenderTrace
        }
        try {
            // Reading the first value loads the file and runs the migrations.
            dataStore.data.first()
        } catch (e: Throwable) {
            // The failure is recorded and rethrown, so callers still see the original exception.
            // finally stops the trace on both paths.
            trace.onError(e)
            throw e
        } finally {
            trace.stop()
        }
    }
}
