// Indices 2-10 and 14-16 of SettingsCopier (capture's auto-capture, the developer screen's debug
// flags, the rest); the fields they copy have other names in Settings/Settings.Debug.
package app.settings.camera

import com.quaranix.postit.persistence.settings.Settings

/**
 * A settings transform for one switch: index picks the flag, and invoke returns a data-class copy
 * with only that flag set to enabled.
 */
class SettingsCopierRest(
    @JvmField val index: Int,
    @JvmField val enabled: Boolean,
) : (Any?) -> Any? {

    /**
     * Indices 3 to 10 expect a Settings.Debug and the others a Settings; a mismatched object
     * throws ClassCastException. Any index not listed, such as 0, 1 or 11 to 13, falls through to
     * the analytics flag.
     */
    override fun invoke(settings: Any?): Any? = when (index) {
        2 -> (settings as Settings).copy(autoCaptureEnabled = enabled)
        3 -> (settings as Settings.Debug).copy(useTestServer = enabled)
        4 -> (settings as Settings.Debug).copy(logPerformance = enabled)
        5 -> (settings as Settings.Debug).copy(verboseLogging = enabled)
        6 -> (settings as Settings.Debug).copy(disableAnimations = enabled)
        7 -> (settings as Settings.Debug).copy(skipPermissions = enabled)
        8 -> (settings as Settings.Debug).copy(showDetectionOverlay = enabled)
        9 -> (settings as Settings.Debug).copy(forceOnboarding = enabled)
        10 -> (settings as Settings.Debug).copy(showOcrOverlay = enabled)
        14 -> (settings as Settings).copy(crashReportingEnabled = enabled)
        15 -> (settings as Settings).copy(keepScreenOn = enabled)
        else -> (settings as Settings).copy(analyticsEnabled = enabled)
    }
}
