/*
 * Describes a uri bitmap source with size limits and a low-RAM RGB 565 preference, and can decode
 * the uri straight into a SimpleBitmapResult.
 */
package app.sync

import android.content.ContentResolver
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

data class SimpleUriSource(
    private val uri: Uri,
    private val lowRam: Boolean,
    private val maxWidth: Int,
    private val maxHeight: Int
) : BitmapLoader() {
    override fun getUri() = uri
    override fun getMaxWidth() = maxWidth
    override fun getMaxHeight() = maxHeight
    override fun prefersRgb565() = lowRam
    /**
     * The fallback is the same source without the RGB 565 preference.
     */
    override fun withFallback(): BitmapLoader {
        return copy(lowRam = false)
    }

    /**
     * Decodes on the IO dispatcher without applying the size limits; a missing file or undecodable
     * data yields null.
     */
    suspend fun loadBitmap(contentResolver: ContentResolver): SimpleBitmapResult? = withContext(Dispatchers.IO) {
        (try { contentResolver.openInputStream(uri) } catch (e: FileNotFoundException) { null })?.use { inputStream ->
            BitmapFactory.decodeStream(inputStream)
        }
    }?.let { SimpleBitmapResult(it) }

    override fun toString(): String =
        "Simple(uri=$uri, lowRam=$lowRam, maxWidth=$maxWidth, maxHeight=$maxHeight)"
}
