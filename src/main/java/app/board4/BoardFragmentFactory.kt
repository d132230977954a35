package app.board4

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.capture2.Logger2
import app.fragment.FragmentFactory
import app.fragments.targetFactory
import app.navigation.ImageData
import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment
import com.quaranix.postit.feature.board.BoardContainerFragment

class BoardFragmentFactory : FragmentFactory {
    override fun createFragment(data: Any?): Fragment {
        // The data must be ImageData or this throws ClassCastException.
        return fragmentFactory.createFragment(data as ImageData) as NavigationTargetFragment
    }

    val fragmentFactory: Logger2<*> = BoardContainerFragment::class.java.targetFactory()
    override fun parseResult(data: Bundle): Any? {
        // The parsed result is discarded, so callers always receive null.
        fragmentFactory.parseResult(data)
        return null
    }
}
