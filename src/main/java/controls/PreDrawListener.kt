package controls

import android.view.ViewTreeObserver
import com.quaranix.postit.common.ui.plusbutton.PlusButton

/**
 * Keeps the plus button's icon clips on the moving background while its transition runs.
 */
class PreDrawListener(private val button: PlusButton) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        if (button.savedHeight > 0) {
            button.updateIconClips()
        }
        return true
    }
}
