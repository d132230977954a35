package com.melsanor.apputils.appcompat.ui

import android.graphics.Color
import kotlin.math.roundToInt

object ColorUtils {
    /** The colour with its alpha multiplied by [alphaScale] (0..1); e.g. opaque black at 0.7 gives 70% black. */
    @JvmStatic
    fun withAlphaScale(color: Int, alphaScale: Float): Int =
        (color and 0x00FFFFFF) or ((Color.alpha(color) * alphaScale).roundToInt().coerceIn(0, 255) shl 24)
}

/** This colour with its alpha multiplied by [alphaScale]. */
fun Int.withAlphaScale(alphaScale: Float): Int = ColorUtils.withAlphaScale(this, alphaScale)
