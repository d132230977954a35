/*
 * Creates the note debug fragment from screenshot arguments by handing both creation and result
 * parsing to a factory built for NoteDetailsDebugInfoFragment.
 */
package app.notedetails.debuginfo

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.navigation.ScreenshotArguments
import com.quaranix.postit.feature.notedetails.debuginfo.NoteDetailsDebugInfoFragment
import app.fragment.FragmentFactory
import app.util.fragmentFactory

/**
 * Creates [NoteDetailsDebugInfoFragment] instances.
 */
public class DebugInfoFragmentFactory : FragmentFactory<ScreenshotArguments, Unit?> {
    @JvmField
    public val delegate: FragmentFactory<ScreenshotArguments, Unit?> = fragmentFactory(NoteDetailsDebugInfoFragment::class.java)

    override fun createFragment(input: ScreenshotArguments): Fragment = delegate.createFragment(input)

    override fun parseResult(bundle: Bundle): Unit? {
        // The delegate still parses the bundle, but its result is dropped and null is always
        // returned.
        delegate.parseResult(bundle)
        return null
    }
}
