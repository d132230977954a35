package controls

import android.content.pm.PackageManager
import android.view.View
import com.quaranix.postit.common.ui.plusbutton.PlusButton

/**
 * The plus button's click listeners: kind 0 toggles the button, 1 adds a note, 2 captures (or
 * imports without a camera), 3 creates a board. An action leaves the button expanded until its
 * host is started again.
 */
class ClickHandler(private val button: PlusButton, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 0) {
            button.setExpanded(!button.expanded, button.started)
            return
        }
        val listener = button.getListener()
        when (kind) {
            1 -> listener?.onAddDigitalNote()
            2 -> if (button.context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                listener?.onCapture()
            } else {
                listener?.onImport()
            }
            else -> listener?.onCreateBoard()
        }
        button.collapsePending = button.expanded
    }
}
