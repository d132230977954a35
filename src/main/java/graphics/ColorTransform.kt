package graphics

import android.graphics.ColorSpace

/**
 * Converts an sRGB colour int through the connector: alpha is dropped, and the three 0–255
 * channels go in as 0–1 floats (the same conversion as BooleanStrings.transformColor).
 */
fun ColorSpace.Connector.transformColor(color: Int): FloatArray =
    transform(
        (color shr 16 and 0xFF) / 255f,
        (color shr 8 and 0xFF) / 255f,
        (color and 0xFF) / 255f,
    )
