package com.google.android.gms.internal.measurement

import android.content.res.Resources

/** Converts [value] in dp to pixels with these resources' display metrics. */
fun Resources.dp(value: Float): Float = ResourceUtils.dpToPxFloat(this, value)
