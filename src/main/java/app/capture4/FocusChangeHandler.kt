package app.capture4

import android.view.View
import app.animation2.hideSoftInputMethod
import com.quaranix.postit.feature.capturepreview.CapturePreviewFragment

/** Focus changes of the preview's board name ([kind] 0): leaving the field puts the keyboard away. */
class FocusChangeHandler(
    private val kind: Int,
    private val fragment: CapturePreviewFragment,
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            view.hideSoftInputMethod()
        }
    }
}
