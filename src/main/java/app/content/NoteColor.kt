package app.content

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Colours of digital notes. [constant] is the name stored in settings and archives; [colorInt] is
 * the ARGB colour, which is also the stored [value].
 */
@Parcelize
enum class NoteColor(val constant: String, val colorInt: Int) : Parcelable {
    MMM_YELLOW("canary-yellow", 0xFFFFF27A.toInt()),
    NEON_ORANGE("neon-orange", 0xFFFFB14A.toInt()),
    POPPY("poppy", 0xFFFF6B5A.toInt()),
    NEON_PINK("neon-pink", 0xFFFF80C0.toInt()),
    POWER_PINK("power-pink", 0xFFE569B2.toInt()),
    AQUA_SPLASH("aqua-splash", 0xFF8AE6F0.toInt()),
    MEDITERRANEAN_BLUE("mediterranean-blue", 0xFF3F8FD6.toInt()),
    LIME("lime", 0xFFC5E86C.toInt()),
    WHITE("white", 0xFFFFFFFF.toInt()),
    CHARCOAL("charcoal", 0xFF3C3C3C.toInt());

    val color: Int get() = colorInt

    val value: Int get() = colorInt

    companion object {
        @JvmField
        val DEFAULT = MMM_YELLOW

        /** The colour with this ARGB value, or null when it is no note colour. */
        @JvmStatic
        fun fromColor(color: Int): NoteColor? = values().firstOrNull { it.colorInt == color }

        @JvmStatic
        fun fromValue(value: Int): NoteColor? = values().firstOrNull { it.value == value }
    }
}
