package app.capture4

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import app.di.AppComponent
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.startedApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureImportTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app = startedApp()
    private val model = ((app as PostItApplication).generatedComponent() as AppComponent).capturePreviewModelProvider.get()

    private fun photoWithTwoNotes(): Uri {
        val photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        photo.eraseColor(Color.WHITE)
        for (x in 40 until 140) for (y in 60 until 160) photo.setPixel(x, y, Color.YELLOW)
        for (x in 240 until 340) for (y in 100 until 200) photo.setPixel(x, y, Color.CYAN)
        val file = folder.newFile("photo.png")
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun importedPhotoWithTwoSquaresIsACaptureWithTwoNotes() = runBlocking {
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
        val imported = model.importImage(photoWithTwoNotes()) as CaptureSuccess

        val image = model.loadCaptureImage(imported.captureUuid)!!
        assertEquals(2, model.detectNotes(image).noteDetectionResult.notes.size)
    }

    @Test
    fun aFileWithoutTheStoragePermissionIsNotImported() = runBlocking {
        assertSame(ErrorState.INSTANCE, model.importImage(photoWithTwoNotes()))
    }
}
