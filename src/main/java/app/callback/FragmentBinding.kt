package app.callback

import android.view.View
import com.quaranix.postit.common.ui.ClickableLogoView
import com.quaranix.postit.feature.library.LibraryFragment
import ui.LayoutBinding

/**
 * Click on the logo of the library's empty state (kind 1): the logo gives a short bounce, as the
 * what's-new logo does.
 */
class FragmentBinding(
    private val logo: ClickableLogoView,
    private val fragment: LibraryFragment,
    private val holder: LayoutBinding,
    private val kind: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        logo.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120L)
            .withEndAction { logo.animate().scaleX(1f).scaleY(1f).setDuration(120L) }
    }
}
