package app.imaging

import android.graphics.Bitmap
import android.util.Size

/** A decoded bitmap with the size of the image it was decoded from. */
data class DecodedImage(val bitmap: Bitmap, val size: Size)
