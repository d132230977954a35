/*
 * Moves the legacy "post-it" SharedPreferences into the Settings model as a DataStore migration.
 * DataStore asks shouldMigrate first, calls migrate only when that returns true, and calls cleanUp
 * after the migrated data is stored, which deletes the old preference files. migrate wraps its
 * work in a trace span that is marked with any error and stopped on every exit. The preferences
 * are opened lazily, on the first read inside migrate.
 */
package com.quaranix.postit.persistence.settings

import android.content.Context
import androidx.datastore.core.DataMigration
import app.content.ErrorReporter
import app.content.NoteColor
import app.geo.FolderId
import app.telemetry.PerformanceTracer
import app.tracing.NoopRenderTrace
import timber.log.Timber
import java.io.IOException

class SharedPreferencesMigration(
    private val context: Context
) : DataMigration<Settings> {
    override suspend fun shouldMigrate(currentData: Settings): Boolean {
        return currentData.requiresMigration
    }

    override suspend fun migrate(currentData: Settings): Settings {
        val tracer = PerformanceTracer.implementation
        // Without a tracer the no-op trace stands in, so the onError and stop calls below need no
        // null checks.
        val span = if (tracer != null) {
            tracer.newTrace("SharedPreferencesMigration", "migrate", true)
        } else {
            Timber.w("No implementation has been set yet")
            NoopRenderTrace
        }
        try {
            val migrated = kotlin.run {
                val prefs = preferences
                // An empty store means nothing to migrate; return@run leaves only the run block,
                // so a copy of the current settings comes back and the finally block still stops
                // the span.
                if (prefs.all.isEmpty()) {
                    return@run currentData.copy()
                }

                // A stored capture id string is wrapped as a FolderId; a missing key gives null.
                val captureId = preferences.getString("currentCaptureImageUuid", null)?.let {
                    FolderId(it)
                }
                val torchEnabled = preferences.getBoolean("torchEnabled", Settings.default.isTorchEnabled)
                // Unrecognized or missing mode strings fall back to the default Settings value;
                // the theme below follows the same rule.
                val shutterButtonMode = when(preferences.getString("shutterButtonMode", null)) {
                    "tap" -> Settings.ShutterButtonMode.TAP
                    "touch-and-hold" -> Settings.ShutterButtonMode.TOUCH_AND_HOLD
                    else -> Settings.default.shutterButtonMode
                }
                val captureHints = preferences.getBoolean("showCaptureHints", Settings.default.showCaptureHints)
                val captureGridlines = preferences.getBoolean("showCaptureHints",
                    Settings.default.showCaptureGridlines)
                // A color string that matches no NoteColor constant yields null, as in
                // NoteColorAdapter.
                val defaultNoteColor = preferences.getString("defaultNoteColor", null)?.let {
                    NoteColor.values().firstOrNull { color -> color.constant == it }
                }
                val theme = when(preferences.getString("theme", null)) {
                    "dark" -> Settings.Theme.DARK
                    "light" -> Settings.Theme.LIGHT
                    "follow-system" -> Settings.Theme.FOLLOW_SYSTEM
                    else -> Settings.default.theme
                }

                // The result is built only from preference values and their fallbacks, never from
                // currentData; a missing hasAddedWelcomeBoards, hasCaptureIntroViewBeenShown or
                // ocrOnboardingShown becomes true, and a missing whatsNewVersion becomes the
                // current version.
                Settings(
                    currentCaptureImageUuid = captureId,
                    isTorchEnabled = torchEnabled,
                    shutterButtonMode = shutterButtonMode,
                    showCaptureHints = captureHints,
                    showCaptureGridlines = captureGridlines,
                    selectedDefaultNoteColor = defaultNoteColor,
                    theme = theme,
                    lastUsedTrelloOrganizationId = preferences.getString(
                        "lastUsedTrelloOrganizationId",
                        null
                    ),
                    hasAddedWelcomeBoards = preferences.getBoolean(
                        "hasAddedWelcomeBoards",
                        true
                    ),
                    hasCaptureIntroViewBeenShown = preferences.getBoolean(
                        "hasCaptureIntroViewBeenShown",
                        true
                    ),
                    hasUserMadeSuccessfulCapture = preferences.getBoolean(
                        "hasUserMadeSuccessfulCapture",
                        false
                    ),
                    hasShownManualAssistTip = preferences.getBoolean(
                        "hasShownManualAssistTip",
                        false
                    ),
                    hasShownFavoriteNoteOnboarding = preferences.getBoolean(
                        "hasShownFavoriteNoteOnboarding",
                        false
                    ),
                    lastShownWhatsNewVersion = preferences.getInt(
                        "whatsNewVersion",
                        Settings.CURRENT_WHATS_NEW_VERSION
                    ),
                    hasShownOcrOnboarding = preferences.getBoolean(
                        "ocrOnboardingShown",
                        true
                    ),
                    isOcrApproved = preferences.getBoolean(
                        "ocrApproved",
                        false
                    ),
                    performOcrAutomatically = preferences.getBoolean(
                        "automaticOcr",
                        false
                    ),
                    preserveOcrLineBreaks = preferences.getBoolean(
                        "preserveOcrLineBreaks",
                        Settings.default.preserveOcrLineBreaks
                    ),
                    preserveOcrCase = preferences.getBoolean(
                        "preserveOcrCase",
                        Settings.default.preserveOcrCase
                    ),
                    isAnalyticsEnabled = preferences.getBoolean(
                        "isAnalyticsEnabled",
                        Settings.default.isAnalyticsEnabled
                    )
                )
            }
            return migrated
        } catch (e: Throwable) {
            // The error is recorded on the span and rethrown, so the migration still fails for
            // DataStore.
            span.onError(e)
            throw e
        } finally {
            // Runs on success, early return and failure alike, so each span is stopped exactly
            // once.
            span.stop()
        }
    }

    override suspend fun cleanUp() {
        // Removes the file that migrate reads, plus a second file named permissions.
        deletePreferences("post-it")
        deletePreferences("permissions")
    }

    private fun deletePreferences(name: String) {
        // Makes up to three attempts and stops at the first true result; if all fail, the method
        // returns without signaling it.
        repeat(3) {
            try {
                if (context.deleteSharedPreferences(name)) {
                    return
                }
            } catch(e: IOException) {
                // it counts from 0, so the reported attempts are 0, 1 and 2.
                ErrorReporter.reportFormatted(
                    e,
                    "Attempt %d to delete shared preferences named %s failed",
                    it,
                    name
                )
            }
        }
    }

    /**
     * Opening is deferred until the first read in migrate, so shouldMigrate and cleanUp never open
     * the file.
     */
    private val preferencesLazy = kotlin.run {
        lazy {
            context.getSharedPreferences(
                "post-it",
                Context.MODE_PRIVATE
            )!!
        }
    }

    private val preferences by preferencesLazy
}
