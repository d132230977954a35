/*
 * Shows the OCR approval dialog the way a caller does, taps one of its buttons, and checks both
 * the result that reaches the activity's fragment-result listener and the stored approval setting.
 * The helper registers a listener under the key "ocr", gives the fragment the same request key,
 * shows it, and idles the main looper before and after the click so that the dialog exists and the
 * result is delivered.
 */
package ocr.screens

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.di.AppComponent
import app.navigation.BoardDialogArguments
import app.navigation.OcrApprovalResult
import app.ui.util.BooleanStrings.Companion.setRequestKey
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.startedApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OcrApprovalScreenTest {
    private val component = (startedApp() as PostItApplication).generatedComponent() as AppComponent
    private val screen = component.ocrApprovalScreenProvider.get()
    /**
     * Written only by the fragment-result listener, so it stays null if no result arrives under
     * "ocr".
     */
    private var result: OcrApprovalResult? = null

    /** Shows the approval for the board "Shopping" as a caller does, answers with [button]. */
    private fun answer(button: Int): AlertDialog {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The listener is registered before the dialog is shown, so a result set on dismissal is
        // not missed.
        activity.supportFragmentManager.setFragmentResultListener("ocr", activity) { _, bundle -> result = screen.parseResult(bundle) }
        val fragment = screen.createFragment(BoardDialogArguments("Shopping", null, false)).apply { setRequestKey("ocr") }
        fragment.show(activity.supportFragmentManager, "ocr")
        // Runs the pending fragment transaction so the DialogFragment and its dialog exist before
        // they are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("ocr") as DialogFragment).dialog as AlertDialog
        dialog.getButton(button).performClick()
        // Delivers the result posted by the click before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    /**
     * Reads the stored settings, so the check covers what was saved and not just what the dialog
     * returned.
     */
    private fun approved() = runBlocking { component.settingsRepositoryProvider.get().awaitCurrent().isOcrApproved }

    @Test
    fun cancelAnswersNotNowAndStoresNothing() {
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(OcrApprovalResult.NOT_NOW, result)
        // Cancelling must not save an approval.
        assertFalse(approved())
    }
}
