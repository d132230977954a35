/*
 * Delegates to a factory built for NoteEditorFragment and casts each created fragment to
 * NavigationTargetFragment. Parsed results are discarded, and null is returned.
 */
package app.noteeditor

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.navigation.NoteEditArguments
import app.fragment.FragmentFactory
import app.util.fragmentFactory
import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment

class NoteEditorFragmentFactory : FragmentFactory<NoteEditArguments, Any?> {

    private val factory: FragmentFactory<NoteEditArguments, Any?> = fragmentFactory(NoteEditorFragment::class.java)

    override fun createFragment(input: NoteEditArguments): Fragment {
        // The cast throws if the delegate returns anything other than a NavigationTargetFragment.
        return factory.createFragment(input) as NavigationTargetFragment<*>
    }

    override fun parseResult(bundle: Bundle): Any? {
        // The delegate still parses the bundle; only its result is dropped.
        factory.parseResult(bundle)
        return null
    }
}
