package com.quaranix.postit.capture

import java.io.File
import java.io.FileNotFoundException
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
// The engine library loads into one sandbox only: the same graphics mode as the other engine tests.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureImageTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test(expected = FileNotFoundException::class)
    fun missingPhotoFileIsReportedAsNotFound() {
        CaptureImage(File(folder.root, "gone.jpg"))
    }
}
