package presenter

import android.view.View
import android.view.ViewGroup

/** End action of a child's fade-out (kind 12): takes the faded child out of its parent. */
class RemoveViewAction(
    private val parent: ViewGroup,
    private val kind: Int,
    private val child: View,
) : Runnable {
    override fun run() {
        parent.removeView(child)
    }
}
