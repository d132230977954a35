package com.quaranix.postit.capture

import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import org.junit.rules.TemporaryFolder

/** A JPEG photo in [folder] of a white board with a yellow note and a [second] note on it (or, [empty], none). */
fun boardPhoto(folder: TemporaryFolder, second: Int = Color.MAGENTA, empty: Boolean = false): File {
    val photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
    photo.eraseColor(Color.WHITE)
    if (!empty) {
        for (x in 40 until 140) for (y in 60 until 160) photo.setPixel(x, y, Color.YELLOW)
        for (x in 240 until 340) for (y in 100 until 200) photo.setPixel(x, y, second)
    }
    val file = folder.newFile()
    file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    return file
}
