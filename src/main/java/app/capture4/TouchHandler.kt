package app.capture4

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.quaranix.postit.feature.capturepreview.CapturePreviewFragment

/**
 * Touches on the preview's capture ([kind] 0): a touch takes the focus from the board name; the
 * touch itself goes on to the capture.
 */
class TouchHandler(
    private val kind: Int,
    private val fragment: CapturePreviewFragment,
) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            fragment.binding.boardName.clearFocus()
        }
        return false
    }
}
