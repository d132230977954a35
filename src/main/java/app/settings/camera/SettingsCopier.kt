package app.settings.camera

import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.withAutomaticOcrEnabled

// Returns a copy of the settings with the flag selected by index set to enabled.
class SettingsCopier(
    @JvmField val index: Int,
    @JvmField val enabled: Boolean,
) : (Any?) -> Any? {

    /**
     * Each index names one flag. Indices 3 to 10 expect Settings.Debug, and the rest expect
     * Settings, so passing the wrong object throws ClassCastException.
     */
    override fun invoke(settings: Any?): Any? = when (index) {
        0 -> (settings as Settings).copy(showCaptureGridlines = enabled)
        1 -> (settings as Settings).copy(showCaptureHints = enabled)
        2 -> (settings as Settings).copy(autoCaptureEnabled = enabled)
        3 -> (settings as Settings.Debug).copy(useTestServer = enabled)
        4 -> (settings as Settings.Debug).copy(logPerformance = enabled)
        5 -> (settings as Settings.Debug).copy(verboseLogging = enabled)
        6 -> (settings as Settings.Debug).copy(disableAnimations = enabled)
        7 -> (settings as Settings.Debug).copy(skipPermissions = enabled)
        8 -> (settings as Settings.Debug).copy(showDetectionOverlay = enabled)
        9 -> (settings as Settings.Debug).copy(forceOnboarding = enabled)
        10 -> (settings as Settings.Debug).copy(showOcrOverlay = enabled)
        // Automatic OCR goes through withAutomaticOcrEnabled instead of a plain copy.
        11 -> (settings as Settings).withAutomaticOcrEnabled(enabled)
        12 -> (settings as Settings).copy(hapticFeedbackEnabled = enabled)
        13 -> (settings as Settings).copy(soundEffectsEnabled = enabled)
        14 -> (settings as Settings).copy(crashReportingEnabled = enabled)
        15 -> (settings as Settings).copy(keepScreenOn = enabled)
        else -> (settings as Settings).copy(analyticsEnabled = enabled)
    }
}
