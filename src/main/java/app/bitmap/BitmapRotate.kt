package app.bitmap

import android.graphics.Bitmap
import app.util.rotate

/** This bitmap turned by [rotationCode] degrees; unturned, the same bitmap. */
fun Bitmap.rotate(rotationCode: Int): Bitmap =
    if (rotationCode == 0) this else rotate(Math.toRadians(rotationCode.toDouble()).toFloat())
