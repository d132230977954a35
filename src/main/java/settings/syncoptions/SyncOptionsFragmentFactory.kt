/*
 * Supplies the sync options settings fragment through a generic factory that takes no input.
 */
package settings.syncoptions

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quaranix.postit.feature.settings.syncoptions.SyncOptionsSettingsFragment
import app.fragment.FragmentFactory
import app.support.fragmentFactoryOf

class SyncOptionsFragmentFactory : FragmentFactory<Void?, Void?> {

    private val factory = fragmentFactoryOf<Void?, Void?>(SyncOptionsSettingsFragment::class.java)

    override fun createFragment(input: Void?): Fragment = factory.createFragment(input)

    override fun parseResult(bundle: Bundle): Void? {
        // Still lets the delegate read the bundle, but always returns null.
        factory.parseResult(bundle)
        return null
    }
}
