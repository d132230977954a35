/*
 * Sets decode options once the image header is known, recording the original size for the caller
 * and shrinking the output toward the requested bounds.
 */
package app.capture2

import android.graphics.ImageDecoder
import android.util.Size
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class ImageHeaderDecodedListener(
    val sizeRef: Ref.ObjectRef<Size>,
    val dstWidth: Int,
    val dstHeight: Int
) : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        sizeRef.element = info.size
        // The larger ratio makes the result cover both bounds; for example, decoding 4000x3000
        // into 1000x1000 gives max(0.25, 0.33) = 0.33, which yields 1333x1000.
        val dimensionScale = max(
            1F * dstWidth / info.size.width,
            1F * dstHeight / info.size.height
        )
        // Only scale down, never up
        decoder.setTargetSize(
            (info.size.width * min(1F, dimensionScale)).roundToInt(),
            (info.size.height * min(1F, dimensionScale)).roundToInt()
        )
        // A mutable bitmap is required, so the decoder cannot return a hardware-backed one.
        decoder.isMutableRequired = true
        decoder.memorySizePolicy = ImageDecoder.MEMORY_POLICY_DEFAULT
    }
}
