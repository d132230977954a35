package com.quaranix.postit.capture

import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import java.io.FileNotFoundException
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureImageTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun photoFileIsDecodedIntoANativeImage() {
        val file = folder.newFile("photo.png")
        val photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        photo.eraseColor(Color.WHITE)
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val image = CaptureImage(file)

        assertEquals(400, CaptureImage.getWidth(image.nativePtr))
        assertEquals(300, CaptureImage.getHeight(image.nativePtr))
        image.release()
        // A released handle prints as 0x0 and a second release does nothing.
        assertEquals("CaptureImage@0x0", image.toString())
        image.release()
    }

    @Test(expected = FileNotFoundException::class)
    fun missingPhotoFileIsReportedAsNotFound() {
        CaptureImage(File(folder.root, "gone.jpg"))
    }

}
