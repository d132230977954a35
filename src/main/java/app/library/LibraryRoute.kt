package app.library

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.navigation.LibraryDestination
import app.util.fragmentFactory
import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment
import com.quaranix.postit.feature.library.LibraryFragment
import app.fragment.FragmentFactory

class LibraryRoute : FragmentFactory<LibraryDestination, Any?> {
    val factory: FragmentFactory<LibraryDestination, Any?> = fragmentFactory(LibraryFragment::class.java)

    override fun createFragment(screen: LibraryDestination): Fragment {
        val destination = screen as LibraryDestination
        // A non-LibraryDestination screen fails the cast before any fragment is built.
        return factory.createFragment(destination) as NavigationTargetFragment<*>
    }

    override fun parseResult(bundle: Bundle): Any? {
        // The parsed result is discarded; this route always reports null.
        factory.parseResult(bundle)
        return null
    }
}
