/*
 * Creates the attributions fragment through a generic factory; the screen takes no arguments, and
 * its result is still passed to the delegate but always returned as null.
 */
package app.settings.attributions

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quaranix.postit.feature.settings.attributions.AttributionsFragment
import app.support.fragmentFactoryOf
import app.fragment.FragmentFactory

class AttributionsFragmentFactory() : FragmentFactory<Nothing?, Nothing?> {
    private val delegate = fragmentFactoryOf<Nothing?, Nothing?>(AttributionsFragment::class.java)
    override fun createFragment(arguments: Nothing?): Fragment = delegate.createFragment(arguments)

    override fun parseResult(result: Bundle): Nothing? {
        delegate.parseResult(result)
        return null
    }
}
