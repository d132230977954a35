package app.text

object StringUtils {
    /** Pads [value] on the left with zeros to [length] characters. */
    @JvmStatic
    fun leftPad(length: Int, value: String): String = value.padStart(length, '0')
}
