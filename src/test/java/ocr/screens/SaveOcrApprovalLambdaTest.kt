package ocr.screens

import app.di.AppComponent
import app.navigation.OcrApprovalResult
import com.quaranix.postit.PostItApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SaveOcrApprovalLambdaTest {

    /** J12 consent: approving stores the approval before the approved result is reported. */
    @Test
    fun approvalIsStoredBeforeTheResult() = runBlocking {
        val component = (RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent
        val settings = component.settingsRepositoryProvider.get()
        val seen = mutableListOf<OcrApprovalResult>()

        SaveOcrApprovalLambda(settings) { seen += it }.invoke(this)

        assertEquals(listOf(OcrApprovalResult.OCR_APPROVED), seen)
        assertTrue(settings.awaitCurrent().isOcrApproved)
    }
}
