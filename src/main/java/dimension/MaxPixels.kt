package dimension

import android.content.res.Resources
import android.util.TypedValue

/** The pixels that [millimetres] take on this screen: a note is never shown larger than it is. */
fun Resources.maxPixels(millimetres: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, millimetres, displayMetrics)
