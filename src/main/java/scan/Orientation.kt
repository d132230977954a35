package scan

import app.support.AppUtils

/**
 * How the native engine cuts a note out of its capture, told to it by name ([describe]): PORTRAIT
 * separates the note from its background, LANDSCAPE straightens its corners only (DetectMode's
 * "background-separation" and "geometric-only").
 */
class Orientation private constructor(private val method: String) : AppUtils() {
    override fun describe(): String = method

    companion object {
        @JvmField
        val PORTRAIT = Orientation("background-separation")

        @JvmField
        val LANDSCAPE = Orientation("geometric-only")
    }
}
