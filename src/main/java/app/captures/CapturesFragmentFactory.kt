package app.captures

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.navigation.BoardAction
import app.navigation.BoardArguments
import app.fragment.FragmentFactory
import app.util.BitmapFlowBuilder
import com.quaranix.postit.feature.captures.CapturesFragment

class CapturesFragmentFactory() : FragmentFactory {

    private val fragmentFactory = BitmapFlowBuilder.fragmentFactoryFor(CapturesFragment::class.java)

    /**
     * Input must be BoardArguments; anything else throws a ClassCastException.
     */
    override fun createFragment(input: Any?): Fragment {
        return fragmentFactory.createFragment(input as BoardArguments)
    }

    override fun parseResult(bundle: Bundle): Any {
        // The bundle result must decode to a BoardAction or the cast throws.
        return fragmentFactory.parseResult(bundle) as BoardAction
    }
}
