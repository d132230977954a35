/*
 * Converts between packed 32-bit ARGB integers (alpha in the top byte, then red, green, blue) and
 * float components from 0 to 1, in both directions through ColorRGBA.
 */
@file:JvmName("ColorAndroid")

package com.quaranix.postit.archiver.model

inline val Int.red get() = ((this shr 16) and 0xff) / 0xff.toFloat()

inline val Int.green get() = ((this shr 8) and 0xff) / 0xff.toFloat()

inline val Int.blue get() = (this and 0xff) / 0xff.toFloat()

inline val Int.alpha get() = ((this shr 24) and 0xff) / 0xff.toFloat()

inline val PostItArchiveJsonModel.ColorRGBA.color get() = colorFromComponents(red, green, blue, alpha)

inline val Int.colorRGBA: PostItArchiveJsonModel.ColorRGBA
    get() = PostItArchiveJsonModel.ColorRGBA(red, green, blue, alpha)

/**
 * Each component is scaled to 0..255 and rounded by adding 0.5 before truncating, so 0.5f becomes
 * 128 (127.5 + 0.5 = 128.0) and 1f becomes 255.
 */
inline fun colorFromComponents(red: Float, green: Float, blue: Float, alpha: Float) =
    (alpha * 0xff + 0.5f).toInt().shl(24) or
            (red * 0xff + 0.5f).toInt().shl(16) or
            (green * 0xff + 0.5f).toInt().shl(8) or
            (blue * 0xff + 0.5f).toInt()
