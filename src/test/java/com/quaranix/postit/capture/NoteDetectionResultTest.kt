package com.quaranix.postit.capture

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcel
import app.analytics.CaptureAnalyticsData
import app.analytics.CaptureMode
import app.capture4.CaptureState
import app.capture4.ResultWithDuration
import app.geo.SizeClass
import kotlin.time.Duration.Companion.milliseconds
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NoteDetectionResultTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun detectTwoSquares(): NoteDetectionResult {
        val photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        photo.eraseColor(Color.WHITE)
        for (x in 40 until 140) for (y in 60 until 160) photo.setPixel(x, y, Color.YELLOW)
        for (x in 240 until 340) for (y in 100 until 200) photo.setPixel(x, y, Color.MAGENTA)
        val file = folder.newFile("board.png")
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val image = CaptureImage(file)
        return NoteDetectionResult(NoteDetectionResult.runNoteDetection(image.nativePtr)).also { image.release() }
    }

    @Test
    fun twoSquaresOnABoardPhotoAreTwoNotes() {
        assertEquals(2, detectTwoSquares().notes.size)
    }

    @Test
    fun captureStateKeepsItsDetectionAndAnalyticsThroughAParcel() {
        val result = detectTwoSquares()
        val analytics = CaptureAnalyticsData(CaptureMode.CAMERA, noteCount = 2, sizeClasses = mapOf(SizeClass.values()[0] to 2))
        val state = CaptureState(null, ResultWithDuration(result, 1500.milliseconds), null, null, "Board", null, false, null, analytics)
        val parcel = Parcel.obtain()
        parcel.writeParcelable(state, 0)
        parcel.setDataPosition(0)
        val back = parcel.readParcelable<CaptureState>(CaptureState::class.java.classLoader)!!
        parcel.recycle()

        assertEquals(analytics, back.analyticsData)
        assertEquals(1500.milliseconds, back.resultWithDuration!!.detectionDuration)
        assertEquals(result.notes, back.resultWithDuration!!.noteDetectionResult.notes)
    }

    @Test(expected = VersionTooNewException::class)
    fun detectionSavedByANewerVersionIsRefused() {
        NoteDetectionResult("{\"version\":2}")
    }
}
