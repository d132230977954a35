package actions

import android.view.View
import com.quaranix.postit.feature.whatsnew.WhatsNewFragment

/** Click action of a screen's button; kind 6 is the what's-new "got it" button, which goes back. */
class ButtonClickAction(private val button: View, private val fragment: WhatsNewFragment, private val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            else -> fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }
}
