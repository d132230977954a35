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
        // Automatic OCR goes through withAutomaticOcrEnabled instead of a plain copy.
        11 -> (settings as Settings).withAutomaticOcrEnabled(enabled)
        12 -> (settings as Settings).copy(preserveOcrCase = enabled)
        13 -> (settings as Settings).copy(preserveOcrLineBreaks = enabled)
        else -> null
    }
}
