/*
 * Turns an optional bitmap into either JPEG bytes or a size-capped bitmap, depending on the mode
 * given at construction. process returns Any?, so the caller must know which mode it asked for and
 * cast the result to match.
 */
package app.trello.export2

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import graphics.describeBitmap
import java.io.IOException
import kotlin.math.max
import kotlin.math.roundToInt
import okio.Buffer

// Mode 0 encodes the bitmap as JPEG bytes, any other mode scales it down to at most 512 pixels per side.
internal class BitmapProcessor(
    private val mode: Int,
    private val bitmap: Bitmap?
) {
    suspend fun process(): Any? {
        return when (mode) {
            0 -> {
                val format = Bitmap.CompressFormat.JPEG
                val quality = 90
                val stream = Buffer()
                // Mode 0 needs a non-null bitmap, because the !! throws on null. A false result
                // from compress becomes an IOException.
                if (!bitmap!!.compress(format, quality, stream.outputStream())) {
                    throw IOException("Could not compress the image: ${bitmap.describeBitmap()}")
                } else {
                    // Reads the whole buffer, so the array holds exactly the compressed bytes.
                    stream.readByteArray(stream.size)
                }
            }

            else -> {
                if (bitmap != null) {
                    val maxSidePixels = max(bitmap.width, bitmap.height)
                    if (maxSidePixels > 512) {
                        // The scale factor keeps the aspect ratio. For example, 2048x1024 gives
                        // 0.25 and a target of 512x256. An image whose longer side is exactly 512
                        // is returned unchanged.
                        val coefficient: Float = 512f / maxSidePixels.toFloat()
                        val b = ThumbnailUtils.extractThumbnail(
                            bitmap,
                            (bitmap.width.toFloat() * coefficient).roundToInt(),
                            (bitmap.height.toFloat() * coefficient).roundToInt()
                        )
                        b
                    } else {
                        bitmap
                    }
                } else {
                    // In modes other than 0, a null bitmap yields null instead of failing.
                    null
                }
            }
        }
    }
}
