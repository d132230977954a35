/*
 * Creates EulaFragment through a generic factory built from its class, with no arguments;
 * parseResult lets that factory read the bundle but always returns null.
 */
package app.eula

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import app.support.fragmentFactoryOf
import com.quaranix.postit.feature.settings.eula.EulaFragment

class EulaFragmentFactory : FragmentFactory<Void?, Void?> {
    val fragmentFactory = fragmentFactoryOf<Void?, Void?>(EulaFragment::class.java)

    override fun createFragment(args: Void?): Fragment = fragmentFactory.createFragment(args)
    override fun parseResult(bundle: Bundle): Void? {
        fragmentFactory.parseResult(bundle)
        return null
    }
}
