/*
 * Pairs a bitmap with an EXIF orientation constant and reports the width and height the picture
 * has once that orientation is applied. swapsDimensions is computed once at construction, while
 * the oriented sizes read the bitmap on each access.
 */
package app.content

import android.graphics.Bitmap
import android.media.ExifInterface

class OrientedBitmap(val bitmap: Bitmap, val orientation: Int) {
    /**
     * The four orientations that turn the image by a quarter turn swap its axes. For example, a
     * 4000x3000 bitmap with ORIENTATION_ROTATE_90 gives orientedWidth 3000 and orientedHeight
     * 4000.
     */
    val swapsDimensions = orientation.let {
        it == ExifInterface.ORIENTATION_TRANSVERSE || it == ExifInterface.ORIENTATION_ROTATE_90
                || it == ExifInterface.ORIENTATION_TRANSPOSE || it == ExifInterface.ORIENTATION_ROTATE_270
    }

    val orientedWidth get() = if (swapsDimensions) bitmap.height else bitmap.width
    val orientedHeight get() = if (swapsDimensions) bitmap.width else bitmap.height

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrientedBitmap) return false

        if (bitmap != other.bitmap) return false
        if (orientation != other.orientation) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bitmap.hashCode()
        // Combines both fields with the usual factor of 31, matching the fields that equals
        // compares.
        result = 31 * result + orientation.hashCode()
        return result
    }

    override fun toString(): String {
        return "OrientedBitmap(bitmap=$bitmap, orientation=$orientation)"
    }
}
