// Millimetre/pixel conversions of ActivityResultPayload.kt (still out), moved here for the board
// and other callers in the build.
package app.core

import android.content.res.Resources
import android.util.TypedValue

/**
 * applyDimension of 1 mm gives pixels per millimetre. With 16 px per mm, 32 px is 2 mm.
 */
fun pxToMm(resources: Resources, px: Float): Float {
    val mm = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_MM, 1f, resources.displayMetrics
    )
    return px / mm
}

/** Millimetres to pixels, the inverse of pxToMm: with 16 px per mm, 2 mm is 32 px. */
fun mmToPx(resources: Resources, mm: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, resources.displayMetrics)
