package app.util

import android.graphics.Bitmap

/** The size, pixel format and byte count of the bitmap, for error messages (e.g. "4096x4096 ARGB_8888, 67108864 bytes"). */
fun Bitmap.describe(): String = "${width}x$height $config, $byteCount bytes"
