/*
 * Applies each collected Settings value to process-wide state: night mode, analytics enablement,
 * note colour tracking, crash-reporting attributes and log thresholds, and the analytics debug
 * logger. As a FlowCollector it runs once per emission, so every step here must give the same
 * result when identical settings arrive again.
 */
package com.quaranix.postit.app

import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.defaultNoteColor
import app.analytics.AnalyticsTracker
import app.analytics.FavoriteNoteColor
import app.analytics.NoteColorEvent
import crashreporting.CrashReporting
import crashreporting.AnnotationMatcherMarker
import kotlinx.coroutines.flow.FlowCollector

class SettingsCollector(private val application: PostItApplication) :
  FlowCollector<Settings> {
  override suspend fun emit(settings: Settings) {
    val theme = settings.theme
    val selectedTheme = theme.getAppDelegateConstant()
    AppCompatDelegate.setDefaultNightMode(selectedTheme)
    val tracker = application.analytics.get()
    tracker.setEnabled(settings.isAnalyticsEnabled)
    tracker.trackNoteColorChanged(FavoriteNoteColor(settings.defaultNoteColor))
    tracker.trackNoteColorChanged(NoteColorEvent.Default(settings.selectedDefaultNoteColor))
    // The marker is true only when debug settings exist at all.
    CrashReporting.setAttribute(AnnotationMatcherMarker(settings.debug != null))
    CrashReporting.minLogPriority =
      if (!(settings.debug ?: Settings.Debug.default).debugLoggingEnabled) Log.WARN else Log.VERBOSE
    val debugLogsCollection = (settings.debug ?: Settings.Debug.default).debugLogsCollection
    CrashReporting.delegate?.enabled = debugLogsCollection
    val logger = application.analyticsToaster.get()
    val analyticsLoggingEnabled = (settings.debug ?: Settings.Debug.default).isAnalyticsLoggingEnabled
    // The observer is added or removed only when the flag flips, so repeated emissions never
    // register the logger twice.
    if (analyticsLoggingEnabled != logger.enabled) {
      logger.enabled = analyticsLoggingEnabled
      val analytics = logger.analytics as AnalyticsTracker

      if (analyticsLoggingEnabled) {
        analytics.addObserver(logger)
      } else {
        analytics.removeObserver(logger)
      }
    }
  }
}
