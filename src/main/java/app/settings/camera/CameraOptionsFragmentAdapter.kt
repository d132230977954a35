/*
 * Wraps the typed factory for CameraOptionsSettingsFragment behind the untyped Any? interface,
 * casting the argument when creating and dropping any parsed result.
 */
package app.settings.camera

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quaranix.postit.feature.settings.cameraoptions.CameraOptionsSettingsFragment
import app.support.fragmentFactoryOf
import app.fragment.FragmentFactory

class CameraOptionsFragmentAdapter : FragmentFactory<Any?, Any?> {

    @JvmField
    val fragmentFactory = fragmentFactoryOf<Void?, Nothing?>(CameraOptionsSettingsFragment::class.java)

    override fun createFragment(arg: Any?): Fragment =
        fragmentFactory.createFragment(arg as Void?)

    override fun parseResult(bundle: Bundle): Any? {
        // Parsing is still delegated, but this screen reports no value, so null is returned.
        fragmentFactory.parseResult(bundle)
        return null
    }
}
