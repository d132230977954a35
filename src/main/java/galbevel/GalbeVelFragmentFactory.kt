/*
 * Creates GalbeVelFragment with no key through a generic fragmentFactory delegate. parseResult
 * hands the bundle to the delegate but ignores its value and always yields null.
 */
package galbevel

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quaranix.postit.feature.settings.galbevel.GalbeVelFragment
import app.util.fragmentFactory
import app.fragment.FragmentFactory

class GalbeVelFragmentFactory : FragmentFactory<Nothing?, Nothing?> {

    val delegate = fragmentFactory<Nothing?, Nothing?>(GalbeVelFragment::class.java)

    override fun createFragment(key: Nothing?): Fragment {
        return delegate.createFragment(key)
    }

    override fun parseResult(bundle: Bundle): Nothing? {
        delegate.parseResult(bundle)
        return null
    }
}
