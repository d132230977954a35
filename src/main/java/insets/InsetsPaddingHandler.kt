package insets

import android.view.View
import androidx.core.view.WindowInsetsCompat
import app.animation2.InitialPadding
import com.quaranix.postit.feature.capturepreview.CapturePreviewFragment

/**
 * Keeps the capture preview's bottom and edit bars clear of the navigation bar and the side insets;
 * the canvas padding follows the bars.
 */
class InsetsPaddingHandler(
    private val kind: Int,
    private val fragment: CapturePreviewFragment,
) : (View, WindowInsetsCompat, InitialPadding) -> WindowInsetsCompat {
    override fun invoke(view: View, insets: WindowInsetsCompat, initialPadding: InitialPadding): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(
            initialPadding.left + bars.left,
            initialPadding.top,
            initialPadding.right + bars.right,
            initialPadding.bottom + bars.bottom,
        )
        CapturePreviewFragment.updateInsetPadding(fragment)
        return insets
    }
}
