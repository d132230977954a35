package display

import android.view.Surface

object DisplayUtils {
    /** A display rotation (a Surface.ROTATION_ constant) in degrees. */
    fun toDegrees(rotation: Int): Int = when (rotation) {
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> 0
    }

    /** The rotation in degrees from the camera sensor to the display: the sensor orientation less the display's. */
    fun relativeRotation(sensorOrientation: Int, displayRotation: Int): Int =
        (sensorOrientation - toDegrees(displayRotation) + 360) % 360
}
