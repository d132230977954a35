package com.google.android.gms.internal.measurement

import android.content.res.Resources
import android.util.TypedValue

/** Converts [value] in dp to pixels with these resources' display metrics. */
fun Resources.dp(value: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics)
