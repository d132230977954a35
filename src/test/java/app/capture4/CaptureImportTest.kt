/*
 * Drives the capture preview model from the app component through four steps: import, note
 * detection, enhancement and save. The input is a generated board photo in a temporary folder,
 * passed as a file Uri. Native graphics mode gives the decoded bitmaps real pixels, so colours can
 * be compared. The first test imports without the storage read permission; the others grant it
 * first. A successful import returns a CaptureSuccess whose captureUuid loads the image that
 * detection, enhancement and saving then take.
 */
package app.capture4

import com.quaranix.postit.capture.boardPhoto
import android.graphics.Color
import android.net.Uri
import app.di.AppComponent
import app.enhance.data.ImageSize
import app.sync.getBoard
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.startedApp
import kotlinx.coroutines.flow.first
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
import kotlin.time.Duration.Companion.milliseconds

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureImportTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app = startedApp()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    private val model = component.capturePreviewModelProvider.get()

    /**
     * Writes a new photo file on each call; the tests expect one yellow and one cyan note to be
     * found in it.
     */
    private fun photoWithTwoNotes(): Uri = Uri.fromFile(boardPhoto(folder, Color.CYAN))

    @Test
    fun aFileWithoutTheStoragePermissionIsNotImported() = runBlocking {
        // No permission is granted in this test, so the import yields the shared ErrorState
        // instance, checked by identity.
        assertSame(ErrorState.INSTANCE, model.importImage(photoWithTwoNotes()))
    }

    /**
     * Compares the red, green and blue bytes (shifts 16, 8 and 0) with a tolerance of 3 each and
     * ignores alpha; for example 0xFFFFFF00 and 0xFFFDFE02 differ by 2, 1 and 2, so they are near.
     */
    private fun near(colour: Int, other: Int) = listOf(16, 8, 0).all { Math.abs((colour shr it and 255) - (other shr it and 255)) <= 3 }

    /** Each detected note is cut out in its own colour and its picture is stored. */
    @Test
    fun enhancedNotesKeepTheirColourAndPicture() = runBlocking {
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
        // The !! asserts that the stored capture loads back by its id.
        val image = model.loadCaptureImage((model.importImage(photoWithTwoNotes()) as CaptureSuccess).captureUuid)!!
        val detected = model.detectNotes(image).noteDetectionResult

        val enhanced = model.enhanceNotes(detected, image)

        // Enhancement returns exactly one entry per detected note, keyed by the note's uuid.
        assertEquals(detected.notes.map { it.uuid }.toSet(), enhanced.keys)
        // The imported JPEG shifts a colour by a step or two.
        val colours = enhanced.values.map { it.backgroundColor }
        // Yellow and cyan must each match some enhanced note, in any order.
        assertEquals(listOf(true, true), listOf(Color.YELLOW, Color.CYAN).map { want -> colours.any { near(it, want) } })
        // Loads the first note's stored picture at full size by its content image id.
        val picture = component.imageRepositoryProvider.get().loadBitmap(enhanced.values.first().contentImageUuid, ImageSize.FULL, false)!!
        // The centre pixel must equal the background colour exactly, unlike the tolerant check
        // above.
        assertEquals(enhanced.values.first().backgroundColor, picture.getPixel(picture.width / 2, picture.height / 2))
    }

    /** With no board given, the capture makes a new board, whose id the preview reports. */
    @Test
    fun captureWithoutABoardIsSavedToTheNewBoardItReturns() = runBlocking {
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
        // The same capture id is passed to saveCapture below, which stores the capture against the
        // board it saves to.
        val captureUuid = (model.importImage(photoWithTwoNotes()) as CaptureSuccess).captureUuid
        val image = model.loadCaptureImage(captureUuid)!!
        val result = model.detectNotes(image)

        // A null board makes saveCapture create a board, named from the given title, and return
        // its id.
        val board = model.saveCapture(null, "Wall", captureUuid, image, model.enhanceNotes(result.noteDetectionResult, image), result)

        val repository = component.noteRepositoryProvider.get()
        // The new board holds a single group that carries the title.
        assertEquals("Wall", repository.getBoard(board).first()!!.groupsView.single().state.name)
    }

    /** The time note detection took is stored in seconds. */
    @Test
    fun detectionDurationIsStoredInSeconds() = runBlocking {
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
        val captureUuid = (model.importImage(photoWithTwoNotes()) as CaptureSuccess).captureUuid
        val image = model.loadCaptureImage(captureUuid)!!
        // Replaces the measured detection time with 1500 ms so the stored value is known.
        val result = model.detectNotes(image).copy(detectionDuration = 1500.milliseconds)

        val board = model.saveCapture(null, "Wall", captureUuid, image, model.enhanceNotes(result.noteDetectionResult, image), result)

        // 1500 ms must be stored as 1.5 seconds; the delta of 0 demands an exact match.
        assertEquals(1.5, component.databaseProvider.get().captureQueries.selectByBoard(board).executeAsList().single().detectionDuration, 0.0)
    }
}
