/*
 * Shrinks a raw thumbnail bitmap to the pixel size of a target ImageSize, keeping the aspect
 * ratio. FULL and images already smaller than the target on both sides are returned unchanged.
 * SCALABLE_SIZES lists every other size as a read-only sorted set.
 */
package app.sync

import android.graphics.Bitmap
import comparators.FunctionComparator
import app.enhance.data.ImageSize
import selectors.SizeSelector
import util.pixelSize
import java.util.Collections
import java.util.SortedSet
import java.util.TreeSet
import kotlin.math.roundToInt

/** Every thumbnail size except [ImageSize.FULL], in comparator order. */
val SCALABLE_SIZES: SortedSet<ImageSize> = run {
    val sizes = TreeSet<ImageSize>(FunctionComparator(2, SizeSelector(20)))
    for (size in ImageSize.values()) {
        if (size != ImageSize.FULL) {
            sizes.add(size)
        }
    }
    Collections.unmodifiableSortedSet(sizes)
}

fun scale(raw: Bitmap, target: ImageSize): Bitmap {
    if (target == ImageSize.FULL) {
        return raw
    }
    val desired = pixelSize(target)
    // Scaling only happens when at least one side reaches the desired size. For example, 400x300
    // against 500 is returned as is.
    if (raw.width < desired && raw.height < desired) {
        return raw
    }
    // The longer side is scaled to the desired size. For example, 2000x1000 against 500 gives a
    // scale of 0.25 and a 500x250 result.
    val scale = desired.toFloat() / maxOf(raw.width, raw.height)
    val width = (raw.width * scale).roundToInt()
    val height = (raw.height * scale).roundToInt()
    // This sets the mipmap hint on the caller's input bitmap itself, before the scaled copy is
    // made.
    raw.setHasMipMap(true)
    return Bitmap.createScaledBitmap(raw, width, height, true)
}
