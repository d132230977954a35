package callbacks

import androidx.activity.OnBackPressedCallback
import com.quaranix.postit.feature.whatsnew.WhatsNewFragment
import app.fragment.resultCallbacks
import app.navigation.Cancelled
import app.ui.util.BooleanStrings.Companion.getRequestKey

/** Back-press handler of a screen; kind 9 closes the what's-new screen. */
class FragmentCallback(private val kind: Int, private val fragment: WhatsNewFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when (kind) {
            else -> {
                // Pushed on a back stack it pops; added as the root entry (MainActivity) it is removed.
                // A screen shown for a listener (MainActivity's start) tells it that it was closed.
                val manager = fragment.parentFragmentManager
                if (fragment.getRequestKey() != null) fragment.resultCallbacks(Cancelled)
                if (manager.backStackEntryCount > 0) manager.popBackStack()
                else manager.beginTransaction().remove(fragment).commit()
            }
        }
    }
}
