/*
 * Wraps the inflated participant-session row as a ViewBinding whose root is a FrameLayout.
 */
package app.library

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.quaranix.postit.R

/** Binding of the library's participant-session row (item_library_participant_session). */
class ItemLibraryParticipantSessionBinding(private val rootView: FrameLayout) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemLibraryParticipantSessionBinding {
            // Inflating with attachToParent false makes the call return the row itself, not the
            // parent; the row is then added by hand, and nothing is attached when parent is null.
            val root = inflater.inflate(R.layout.item_library_participant_session, parent, false) as FrameLayout
            if (attachToParent) parent?.addView(root)
            return ItemLibraryParticipantSessionBinding(root)
        }
    }
}
