package app.sync

import android.net.Uri

data class Oriented(
    override val uri: Uri,
    val lowRam: Boolean,
    override val maxWidth: Int,
    override val maxHeight: Int,
) : BitmapLoader() {
    /**
     * On low RAM, loading prefers RGB_565 to save memory.
     */
    override fun prefersRgb565(): Boolean = lowRam

    /**
     * The fallback copy keeps the same uri and bounds and turns off lowRam.
     */
    override fun withFallback(): BitmapLoader = copy(lowRam = false)
}
