/*
 * Composable that reads the debug settings, or the default debug block when absent, and shows the
 * analytics-logging toggle for that flag.
 */
package app.debugmenu

import androidx.compose.runtime.Composable
import app.capi.Await
import com.quaranix.postit.persistence.settings.Settings

internal val AnalyticsLoggingContent: @Composable (Settings) -> Unit = { settings ->
    val debug = settings.debug ?: Settings.Debug.default
    Await.analyticsLoggingToggle(
        debug.isAnalyticsLoggingEnabled
    )
}
