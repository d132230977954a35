/*
 * Exposes NoteDetailsFragment through FragmentFactory by delegating to a factory built for that
 * class. parseResult lets the delegate read the bundle but drops its value and always returns
 * null, as the Nothing? result type requires.
 */
package notedetails

import app.analytics.SharingAnalytics
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import app.util.fragmentFactory
import app.navigation.NoteDetailsInput
import app.fragment.FragmentFactory

class NoteDetailsNavigationTarget(val analytics: SharingAnalytics) : FragmentFactory<NoteDetailsInput, Nothing?> {
    val target = fragmentFactory<NoteDetailsInput, Any?>(NoteDetailsFragment::class.java)

    override fun createFragment(input: NoteDetailsInput): Fragment = target.createFragment(input)

    override fun parseResult(bundle: Bundle): Nothing? {
        target.parseResult(bundle)
        return null
    }
}
