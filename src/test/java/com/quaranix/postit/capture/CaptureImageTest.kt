package com.quaranix.postit.capture

import java.io.File
import java.io.FileNotFoundException
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CaptureImageTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test(expected = FileNotFoundException::class)
    fun missingPhotoFileIsReportedAsNotFound() {
        CaptureImage(File(folder.root, "gone.jpg"))
    }
}
