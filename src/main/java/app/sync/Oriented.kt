/*
 * Describes a bitmap load by uri with a maximum width and height. The lowRam flag decides whether
 * RGB_565 decoding is preferred.
 */
package app.sync

import android.net.Uri

data class Oriented(
    private val uri: Uri,
    val lowRam: Boolean,
    private val maxWidth: Int,
    private val maxHeight: Int,
) : BitmapLoader() {
    override fun getUri() = uri
    override fun getMaxWidth() = maxWidth
    override fun getMaxHeight() = maxHeight

    override fun prefersRgb565(): Boolean = lowRam

    /**
     * The fallback is the same request with lowRam cleared, so prefersRgb565 returns false on it.
     */
    override fun withFallback(): BitmapLoader = copy(lowRam = false)
}
