package app.bitmap

import android.graphics.Bitmap
import java.io.File

/** Writes this bitmap to [file] in [format], replacing what the file held. */
fun Bitmap.compressToFile(format: Bitmap.CompressFormat, quality: Int, file: File) {
    file.outputStream().use { compress(format, quality, it) }
}
