package app.bytes

import app.geo.ImageOrientation
import app.support.AppUtils

object ByteArrayUtils {
    /** A clockwise turn in degrees (a multiple of 90) as the orientation that shows it upright. */
    fun toOrientation(degrees: Int): ImageOrientation = when (AppUtils.normalizeDegreesInt(degrees)) {
        90 -> ImageOrientation.RIGHT
        180 -> ImageOrientation.DOWN
        270 -> ImageOrientation.LEFT
        else -> ImageOrientation.UP
    }
}
