package util

import android.util.Size

/** Small shared helpers. */
object Globals {
    /** Pixel count of a size; widened to Long so large sizes do not overflow. */
    @JvmStatic
    fun area(size: Size): Long = size.width.toLong() * size.height
}
