package com.quaranix.postit.capture

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoteDetectionResultTest {
    @Test(expected = VersionTooNewException::class)
    fun detectionSavedByANewerVersionIsRefused() {
        NoteDetectionResult("{\"version\":2}")
    }
}
