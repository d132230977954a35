/*
 * Delegates fragment creation for LanvaLiaFragment to a generic factory that takes no arguments.
 * parseResult still passes the bundle to the delegate, but the Nothing? result type allows only
 * null.
 */
package lanvalia

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import app.support.fragmentFactoryOf
import com.quaranix.postit.feature.settings.ocr.LanvaLiaFragment

class LanvaLiaFragmentFactory : FragmentFactory<Nothing?, Nothing?> {
    private val fragmentFactory = fragmentFactoryOf<Nothing?, Nothing?>(LanvaLiaFragment::class.java)

    override fun createFragment(args: Nothing?): Fragment = fragmentFactory.createFragment(args)

    override fun parseResult(bundle: Bundle): Nothing? {
        fragmentFactory.parseResult(bundle)
        return null
    }
}
