/*
 * Provides the theme settings screen as a fragment factory with no input and no result, handing
 * both calls to a generic factory built for that fragment class.
 */
package app.settings.theme

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quaranix.postit.feature.settings.theme.ThemeSettingsFragment
import app.support.fragmentFactoryOf
import app.fragment.FragmentFactory

class ThemeSettingsNavigator : FragmentFactory<Void?, Void?> {

    private val factory = fragmentFactoryOf<Void?, Void?>(ThemeSettingsFragment::class.java)

    override fun createFragment(input: Void?): Fragment {
        return factory.createFragment(input)
    }

    override fun parseResult(bundle: Bundle): Void? {
        // The delegate's result is discarded; this screen always reports null.
        factory.parseResult(bundle)
        return null
    }
}
