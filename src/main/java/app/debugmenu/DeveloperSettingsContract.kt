/*
 * Wraps a generic fragment contract for the developer settings fragment so it fits this factory
 * interface, with no input or result.
 */
package app.debugmenu

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import com.quaranix.postit.feature.settings.developer.DeveloperSettingsFragment
import j5.FragmentContracts

class DeveloperSettingsContract :
    FragmentFactory<Nothing?, Unit?> {
    private val delegate = FragmentContracts.fragmentContract(DeveloperSettingsFragment::class.java)
    override fun createFragment(input: Nothing?): Fragment {
        return delegate.createFragment(input)
    }

    override fun parseResult(
        bundle: Bundle
    ): Unit? {
        delegate.parseResult(bundle)
        // The parsed bundle is ignored, and the result is always null.
        return null
    }
}
