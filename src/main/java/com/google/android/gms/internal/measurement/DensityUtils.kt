package com.google.android.gms.internal.measurement

import android.content.res.Resources
import kotlin.math.roundToInt

/** Density helpers of the app's views (an app helper bag, not a GMS class). */
object DensityUtils {
    @JvmStatic
    fun dpToPxFloat(resources: Resources, dp: Float): Float = ResourceUtils.dpToPxFloat(resources, dp)

    @JvmStatic
    fun dpToPx(resources: Resources, dp: Float): Int = dpToPxFloat(resources, dp).roundToInt()
}
