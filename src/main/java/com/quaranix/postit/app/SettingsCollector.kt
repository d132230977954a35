package com.quaranix.postit.app

import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.getDefaultNoteColor
import app.analytics.AnalyticsTracker
import app.analytics.FavoriteNoteColor
import app.analytics.SelectedNoteColor
import crashreporting.CrashReporting
import crashreporting.DebugFlag
import kotlinx.coroutines.flow.FlowCollector
import app.animation.EventLogger

class SettingsCollector(private val application: PostItApplication) :
  FlowCollector<Settings> {
  override suspend fun emit(lol: Settings) {
    val theme = lol.theme
    val selectedTheme = theme.appDelegateConstant
    // The theme setting sets the app-wide night mode; StartupActivity clears its local override
    // after start-up.
    AppCompatDelegate.setDefaultNightMode(selectedTheme)
    val tracker = application.analytics.get() as AnalyticsTracker
    tracker.enable(lol.isAnalyticsEnabled)
    tracker.source(FavoriteNoteColor(lol.getDefaultNoteColor()))
    tracker.source(SelectedNoteColor(lol.selectedDefaultNoteColor))
    CrashReporting.setDebugFlag(DebugFlag(lol.debug != null))
    // With no debug settings, Settings.Debug.default decides log level, log collection and
    // analytics logging.
    CrashReporting.logLevel =
      if (!(lol.debug ?: Settings.Debug.default).debugLoggingEnabled) Log.WARN else Log.VERBOSE
    val debugLogsCollection = (lol.debug ?: Settings.Debug.default).debugLogsCollection
    CrashReporting.collector?.collectLogs = debugLogsCollection
    val logger = application.analyticsToaster.get() as EventLogger
    val analyticsLoggingEnabled = (lol.debug ?: Settings.Debug.default).isAnalyticsLoggingEnabled
    // The observer is added or removed only on a change, so the logger is never registered twice.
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
