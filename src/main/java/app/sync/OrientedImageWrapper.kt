/*
 * Wraps an OrientedBitmap as a TimedValue whose size is the allocation of its underlying bitmap.
 */
package app.sync

import app.content.OrientedBitmap

data class OrientedImageWrapper(
    private val value: OrientedBitmap
) : TimedValue() {
    override fun byteCount(): Long = value.bitmap.allocationByteCount.toLong()

    override fun unwrap(): Any = value

    override fun toString(): String = "Oriented(value=$value)"
}
