package ocr.screens

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.content.OcrErrorType
import app.di.AppComponent
import com.quaranix.postit.PostItApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OcrErrorDialogScreenTest {
    class HostActivity : AppCompatActivity()

    private val screen = ((RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent).ocrErrorDialogScreenProvider.get()

    @Test
    fun serviceErrorShowsItsTitleAndMessageWithOneButton() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        (screen.createFragment(OcrErrorType.SERVICE_ERROR) as DialogFragment).show(activity.supportFragmentManager, "ocr")
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = (activity.supportFragmentManager.findFragmentByTag("ocr") as DialogFragment).dialog as AlertDialog
        assertEquals(activity.getString(com.quaranix.postit.R.string.ocr_serviceError_title), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertEquals(activity.getString(com.quaranix.postit.R.string.ocr_serviceError_text), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
    }

    @Test(expected = IllegalArgumentException::class)
    fun successHasNoDialog() {
        screen.createFragment(OcrErrorType.SUCCESS)
    }
}
