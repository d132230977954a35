package app.color

import android.graphics.Color

/** This colour multiplied channel by channel with [other] (as a multiply blend), keeping this colour's alpha. */
fun Int.multiplyWithColor(other: Int): Int = Color.argb(
    Color.alpha(this),
    Color.red(this) * Color.red(other) / 255,
    Color.green(this) * Color.green(other) / 255,
    Color.blue(this) * Color.blue(other) / 255,
)

/** This colour with the alpha of [other]. */
fun Int.setAlpha(other: Int): Int = (this and 0x00ffffff) or (other and 0xff000000.toInt())
