package app.capture.detail

import android.view.MenuItem
import app.ui2.ActionResult
import app.ui2.DialogResultCode
import com.quaranix.postit.R
import com.quaranix.postit.feature.capturedetails.CaptureDetailsFragment

/**
 * The capture details screen's answers: kinds 1 and 2 are the note deletion dialogs' results (the
 * plain one and the one for the last note of a titled group), kind 4 the toolbar's menu items.
 */
class CaptureDetailsActionHandler(private val fragment: CaptureDetailsFragment, private val kind: Int) : (Any?) -> Any {
    override fun invoke(input: Any?): Any = when (kind) {
        // Only a confirmed deletion deletes the selected note.
        1, 2 -> {
            if ((input as ActionResult?)?.action == DialogResultCode.POSITIVE) {
                fragment.presenter.deleteSelectedNote()
                fragment.exitEditMode()
            }
            Unit
        }
        else -> when ((input as MenuItem).itemId) {
            R.id.action_share -> {
                fragment.shareCapture()
                true
            }
            else -> false
        }
    }
}
