package app.board4

import android.view.View
import app.animation2.showSoftInputMethod
import com.quaranix.postit.feature.board.BoardContainerFragment

/**
 * kind 0 navigates back; any other kind shows the rename field and puts focus, keyboard and full
 * selection on its input.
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
                fragment.binding.editName.visibility = View.VISIBLE
                fragment.binding.nameInput.requestFocus()
                fragment.binding.nameInput.showSoftInputMethod()
                // Selecting all after focusing lets typed text replace the current contents.
                fragment.binding.nameInput.selectAll()
            }
        }
    }
}
