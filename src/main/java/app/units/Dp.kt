package app.units

import android.content.Context
import com.google.android.gms.internal.measurement.dp

/** This many dp in pixels. */
fun Float.dp(context: Context): Float = context.resources.dp(this)
