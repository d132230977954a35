/*
 * Adapts a generic fragment factory built for BoardContainerFragment to the BoardInput navigation
 * contract. Creation goes through the delegate, and the fragment is returned as a
 * NavigationTargetFragment. Result parsing runs the delegate but always hands back null.
 */
package app.board4

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import app.util.fragmentFactory
import app.navigation.BoardInput
import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment
import com.quaranix.postit.feature.board.BoardContainerFragment

class BoardFragmentFactory : FragmentFactory<BoardInput, Any?> {
    override fun createFragment(data: BoardInput): Fragment {
        // The data must be BoardInput or this throws ClassCastException.
        return fragmentFactory.createFragment(data) as NavigationTargetFragment<*>
    }

    val fragmentFactory: FragmentFactory<BoardInput, Any?> = fragmentFactory(BoardContainerFragment::class.java)
    override fun parseResult(data: Bundle): Any? {
        fragmentFactory.parseResult(data)
        return null
    }
}
