package app.colors

/**
 * Reads and rebuilds the packed colours of app.core.HslConverter: saturation and value
 * ("composite") as 0–1 floats, and one RGB channel of a hue/saturation/value triple.
 */
object blendAlpha {
    fun saturation(packed: Int): Float = (packed shr 8 and 0xff) / 255f

    fun composite(packed: Int): Float = (packed and 0xff) / 255f

    /** The packed colour with its alpha and hue, and the given saturation and value. */
    fun withComponents(saturation: Float, composite: Float, packed: Int): Int =
        (packed and 0xffff0000.toInt()) or (Math.round(saturation * 255f) shl 8) or Math.round(composite * 255f)

    /** Channel n (5 red, 3 green, 1 blue) of the colour with hue in degrees, value and saturation. */
    fun channel(hue: Float, composite: Float, saturation: Float, n: Int): Float {
        val k = (n + hue / 60f) % 6f
        return composite - composite * saturation * maxOf(0f, minOf(k, 4f - k, 1f))
    }
}
