package assist

import android.view.View
import com.quaranix.postit.common.ui.manualassist.ManualAssistFragment

/**
 * The corner editing bar's buttons: [action] 0 leaves the edit without keeping it, 1 deletes the
 * edited note, 2 keeps the edited corners.
 */
class ActionHandler(
    button: View,
    private val fragment: ManualAssistFragment,
    private val action: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (action) {
            0 -> {
                fragment.editPresenter.finish()
                fragment.exitEditMode()
            }
            1 -> fragment.editPresenter.reset()
            else -> fragment.commitCorners()
        }
    }
}
