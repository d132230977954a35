package app.display

import android.view.Surface

object DisplayUtils {
    /** A display rotation ([Surface.ROTATION_0] to [Surface.ROTATION_270]) in degrees. */
    @JvmStatic
    fun normalizeRotation(rotation: Int): Int = when (rotation) {
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> 0
    }
}
