package app.debugmenu

import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.TextSizeRange

/**
 * Returns a copy of the debug settings with the text size range replaced by the given scales.
 */
class TextSizeDebugUpdater(
    @JvmField val minScale: Float,
    @JvmField val defaultScale: Float,
    @JvmField val maxScale: Float,
) : Function1<Settings.Debug, Settings.Debug> {
    /**
     * Only noteEditorTextSize changes; all other debug fields are copied as they are.
     */
    override fun invoke(debug: Settings.Debug): Settings.Debug = debug.copy(noteEditorTextSize = TextSizeRange(minScale, defaultScale, maxScale))
}
