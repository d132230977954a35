/*
 * Creates library screen fragments by delegating to a factory for LibraryFragment. For
 * PickBoardKey and PickNoteKey destinations, it then sets the destination's resultKey as the
 * fragment's request key.
 */
package app.library

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.navigation.LibraryDestination
import app.navigation.PickBoardKey
import app.navigation.PickNoteKey
import app.ui.util.BooleanStrings.Companion.setRequestKey
import app.util.fragmentFactory
import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment
import com.quaranix.postit.feature.library.LibraryFragment
import app.fragment.FragmentFactory

class LibraryRoute : FragmentFactory<LibraryDestination, Any?> {
    val factory: FragmentFactory<LibraryDestination, Any?> = fragmentFactory(LibraryFragment::class.java)

    override fun createFragment(screen: LibraryDestination): Fragment {
        val destination = screen as LibraryDestination
        // The cast assumes the factory returns a NavigationTargetFragment. Any other fragment type
        // throws ClassCastException.
        val fragment = factory.createFragment(destination) as NavigationTargetFragment<*>
        // A widget picker sets its pick as the fragment result under its result key.
        when (destination) {
            is PickBoardKey -> fragment.setRequestKey(destination.resultKey)
            is PickNoteKey -> fragment.setRequestKey(destination.resultKey)
        }
        return fragment
    }

    /**
     * The wrapped factory still parses the bundle, but its value is discarded, so callers always
     * receive null.
     */
    override fun parseResult(bundle: Bundle): Any? {
        factory.parseResult(bundle)
        return null
    }
}
