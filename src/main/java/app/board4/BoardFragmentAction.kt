package app.board4

import android.view.View
import app.animation2.showSoftInputMethod
import com.quaranix.postit.feature.board.BoardContainerFragment

/**
 * kind 0 navigates back; any other kind shows the d view and puts focus, keyboard and full
 * selection on h.
 */
class BoardFragmentAction(
    view: View,
    val fragment: BoardContainerFragment,
    val kind: Int
): (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            0 -> {
                fragment.navigateBack()
            }
            else -> {
                fragment.binding.d.visibility = View.VISIBLE
                fragment.binding.h.requestFocus()
                fragment.binding.h.showSoftInputMethod()
                // Selecting all after focusing lets typed text replace the current contents.
                fragment.binding.h.selectAll()
            }
        }
    }
}
