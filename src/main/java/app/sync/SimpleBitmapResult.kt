/*
 * Wraps a decoded Bitmap as a TimedValue sized by the bitmap's allocation byte count.
 */
package app.sync

import android.graphics.Bitmap

data class SimpleBitmapResult(
    private val bitmap: Bitmap
) : TimedValue() {
    override fun byteCount(): Long = bitmap.allocationByteCount.toLong()

    override fun unwrap(): Any = bitmap

    override fun toString(): String = "Simple(value=$bitmap)"
}
