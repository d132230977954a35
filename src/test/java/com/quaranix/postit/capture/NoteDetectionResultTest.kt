package com.quaranix.postit.capture

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
// The engine library loads into one sandbox only: the same graphics mode as the other engine tests.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NoteDetectionResultTest {
    @Test(expected = VersionTooNewException::class)
    fun detectionSavedByANewerVersionIsRefused() {
        NoteDetectionResult("{\"version\":2}")
    }
}
