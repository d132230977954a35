package com.quaranix.postit.capture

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
        val image = CaptureImage(boardPhoto(folder))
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
