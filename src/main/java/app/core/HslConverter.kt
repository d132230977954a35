package app.core

import android.graphics.Color

/**
 * Packs a colour as alpha (bits 24–31), hue scaled from 0–360 degrees to 0–255 (bits 16–23),
 * saturation (bits 8–15) and value (bits 0–7), each 0–255; read back by app.colors.blendAlpha.
 */
object HslConverter {
    fun toHsl(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        return (color ushr 24 shl 24) or
            (Math.round(hsv[0] / 360f * 255f) shl 16) or
            (Math.round(hsv[1] * 255f) shl 8) or
            Math.round(hsv[2] * 255f)
    }
}
