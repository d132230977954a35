/*
 * Wraps a CaptureImage as a TimedValue, sizing it by the native allocation behind its pointer.
 */
package app.sync

import com.quaranix.postit.capture.CaptureImage

data class CaptureImageWrapper(
    private val value: CaptureImage
) : TimedValue() {
    override fun byteCount(): Long = CaptureImage.getAllocationByteCount(value.nativePtr)

    override fun unwrap(): Any = value

    override fun toString(): String = "CaptureImage(value=$value)"
}
