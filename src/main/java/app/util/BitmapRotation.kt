package app.util

import android.graphics.Bitmap
import android.graphics.Matrix

/** A copy of this bitmap turned by [radians] about its centre (a right angle swaps width and height). */
fun Bitmap.rotate(radians: Float): Bitmap {
    val matrix = Matrix().apply { postRotate(Math.toDegrees(radians.toDouble()).toFloat()) }
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}
