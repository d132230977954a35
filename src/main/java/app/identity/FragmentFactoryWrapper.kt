package app.identity

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.content.FontChoice
import app.content.NoteColor
import app.fragment.FragmentFactory
import app.settings.preference.SingleChoicePreference

/**
 * Opens a preference's dialog with the preference's current value as argument:
 * the note color for kind 0, the typeface id otherwise.
 */
class FragmentFactoryWrapper(
    private val delegate: FragmentFactory<Nothing, Any?>,
    private val preference: SingleChoicePreference<*>,
    private val kind: Int
) : FragmentFactory<Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun createFragment(input: Any?): Fragment {
        return when (kind) {
            // The dialog opens on the preference's current selection, and input is ignored.
            0 -> (delegate as FragmentFactory<NoteColor, Any?>).createFragment(preference.selectedValue as NoteColor)
            else -> (delegate as FragmentFactory<TypefaceArguments, Any?>).createFragment(TypefaceArguments((preference.selectedValue as FontChoice).id))
        }
    }

    /**
     * Result parsing goes straight to the wrapped factory without change.
     */
    override fun parseResult(bundle: Bundle): Any? = delegate.parseResult(bundle)
}
