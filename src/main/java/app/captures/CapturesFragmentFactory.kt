/*
 * Adapts a generic factory for CapturesFragment to the BoardArguments/BoardAction interface.
 * Arguments pass straight through, while a parsed result is cast to BoardAction and throws
 * ClassCastException if it is another type.
 */
package app.captures

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.navigation.BoardAction
import app.navigation.BoardArguments
import app.fragment.FragmentFactory
import app.util.fragmentFactory
import com.quaranix.postit.feature.captures.CapturesFragment

class CapturesFragmentFactory() : FragmentFactory<BoardArguments, BoardAction> {

    private val fragmentFactory = fragmentFactory<BoardArguments, Any?>(CapturesFragment::class.java)

    override fun createFragment(input: BoardArguments): Fragment {
        return fragmentFactory.createFragment(input as BoardArguments)
    }

    override fun parseResult(bundle: Bundle): BoardAction {
        return fragmentFactory.parseResult(bundle) as BoardAction
    }
}
