/*
 * Wraps a fragment factory for AboutSettingsFragment that takes no arguments and gives no result.
 */
package app.settings.about

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import app.support.fragmentFactoryOf
import com.quaranix.postit.feature.settings.about.AboutSettingsFragment

internal class AboutSettingsScreen : FragmentFactory<Void?, Nothing?> {
    private val aboutFragmentFactory = fragmentFactoryOf<Void?, Nothing?>(AboutSettingsFragment::class.java)

    override fun createFragment(args: Void?): Fragment = aboutFragmentFactory.createFragment(args)

    override fun parseResult(bundle: Bundle): Nothing? {
        // The wrapped factory still parses the bundle, but its value is dropped and null is always
        // returned.
        aboutFragmentFactory.parseResult(bundle)
        return null
    }
}
