package app.content

import android.graphics.Bitmap
import android.os.Build

/**
 * Helps to manage image sizes in memory.
 * For example, to compute the number of bytes used by an ARGB_8888 bitmap,
 * use `width * height * BitmapPixelSize.bytesPerPixel()`.
 */
internal abstract class BitmapPixelSize {
    companion object {
        /**
         * The size, in bytes, of a pixel in an ARGB_8888 bitmap.
         */
        fun bytesPerPixel(): Int {
            // The config is fixed to ARGB_8888, so this always returns 4. The other branches run
            // only if that constant is changed.
            val config = Bitmap.Config.ARGB_8888
            return when (config) {
                Bitmap.Config.ALPHA_8 -> 1
                Bitmap.Config.RGB_565, Bitmap.Config.ARGB_4444 -> 2
                // HARDWARE bitmaps are counted like ARGB_8888 at 4 bytes per pixel.
                Bitmap.Config.ARGB_8888, Bitmap.Config.HARDWARE -> 4
                Bitmap.Config.RGBA_F16 -> 8
                else -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        Bitmap.Config.RGBA_1010102
                    }
                    0
                }
            }
        }
    }
}
