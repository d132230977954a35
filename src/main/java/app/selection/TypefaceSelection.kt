/*
 * Handles a new default typeface picked in the main settings: invoke stores it through an updater
 * in the settings repository and sets the same typeface on the row's tertiary text view, so the
 * row previews the choice.
 */
package app.selection

import app.content.FontChoice
import app.identity.DefaultTypefaceUpdater
import app.settings.preference.SingleChoicePreference
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.persistence.settings.updateNoAwait

/** The main settings' default typeface choice: stores the typeface and shows the row's title in it. */
class TypefaceSelection(
    private val fragment: MainSettingsFragment,
    private val preference: SingleChoicePreference<*>,
) : (Any?, Any?) -> Unit {
    override fun invoke(selected: Any?, old: Any?) {
        // The old value is ignored; a selection that is not a FontChoice throws ClassCastException
        // before anything is stored.
        val typeface = selected as FontChoice
        fragment.settingsRepository.updateNoAwait(DefaultTypefaceUpdater(typeface))
        (preference.view.views.tertiaryView as WatchableTextView).setTypeface(typeface.getTypeface())
    }
}
