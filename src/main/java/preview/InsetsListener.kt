package preview

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.quaranix.postit.feature.capturepreview.CapturePreviewFragment

/**
 * Keeps the capture preview's system bar insets (the fragment's windowInsets, which its canvas
 * padding reads) and pads the canvas to them.
 */
class InsetsListener(
    private val kind: Int,
    private val fragment: CapturePreviewFragment,
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        fragment.windowInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        CapturePreviewFragment.updateInsetPadding(fragment)
        return insets
    }
}
