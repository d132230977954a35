/*
 * Wraps a generic fragment contract for the capture-hints sensitivity settings fragment so it fits
 * this factory interface, taking no input.
 */
package app.debugmenu

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import com.quaranix.postit.feature.settings.developer.CaptureHintsSensitivitySettingsFragment
import j5.FragmentContracts

class CaptureHintsSettingsContract :
    FragmentFactory<Nothing?, Unit?> {
    private val delegate = FragmentContracts.fragmentContract(CaptureHintsSensitivitySettingsFragment::class.java)
    override fun createFragment(input: Nothing?): Fragment {
        return delegate.createFragment(input)
    }

    override fun parseResult(
        bundle: Bundle
    ): Unit? {
        delegate.parseResult(bundle)
        // The delegate still parses the bundle, but its result is dropped; callers always get
        // null.
        return null
    }
}
