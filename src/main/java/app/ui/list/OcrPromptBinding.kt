/*
 * Holds the views of an OCR prompt screen under one LinearLayout root: a toolbar inside an app
 * bar, an onboarding container and two action buttons.
 */
package app.ui.list

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.common.ui.OcrOnboardingLayout

/** View binding of the Miro export's OCR prompt (fragment_miro_export_ocr_prompt). */
internal class OcrPromptBinding(
    val root: LinearLayout,
    val actionOcr: Button,
    val actionSkip: Button,
    val appBar: AppBarLayout,
    val container: OcrOnboardingLayout,
    val toolbar: MaterialToolbar,
) : ViewBinding {
    /**
     * ViewBinding callers get the LinearLayout root typed as a plain View.
     */
    override fun getRoot(): View = root
}
