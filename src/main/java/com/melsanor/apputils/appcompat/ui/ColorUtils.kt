package com.melsanor.apputils.appcompat.ui

object ColorUtils {
    /** The colour with its alpha multiplied by [alphaScale] (0..1); e.g. opaque black at 0.7 gives 70% black. */
    @JvmStatic
    fun withAlphaScale(color: Int, alphaScale: Float): Int = ColorAlpha.withAlphaScale(color, alphaScale)
}

/** This colour with its alpha multiplied by [alphaScale]. */
fun Int.withAlphaScale(alphaScale: Float): Int = ColorUtils.withAlphaScale(this, alphaScale)
