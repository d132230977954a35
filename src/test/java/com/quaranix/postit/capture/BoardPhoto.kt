package com.quaranix.postit.capture

import android.graphics.Bitmap
import android.graphics.Color
import app.di.AppComponent
import app.enhance.data.ImageSize
import app.geo.NoteId
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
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

/** A stored note picture showing [word] in black on canary yellow (the OCR stand-in reads it); its content id. */
fun AppComponent.wordPicture(word: String): NoteId {
    val content = NoteId(java.util.UUID.randomUUID())
    val image = BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply {
        color = java.awt.Color(0xFFF27A)
        fillRect(0, 0, 400, 400)
        color = java.awt.Color.BLACK
        font = Font(Font.SANS_SERIF, Font.BOLD, 110)
        drawString(word, 20, 240)
        dispose()
    }
    ImageIO.write(image, "png", imageStoreProvider.get().noteImageFile(content, ImageSize.FULL))
    return content
}
