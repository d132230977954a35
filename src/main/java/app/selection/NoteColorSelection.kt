/*
 * Handles a new default note colour picked in the main settings. invoke queues the settings update
 * without waiting for it, tracks the change, and then refreshes the preference's colour icon with
 * the swatch.
 */
package app.selection

import android.graphics.drawable.Drawable
import app.analytics.AnalyticsTracker
import app.analytics.NoteColorEvent
import app.content.NoteColor
import app.identity.DefaultNoteColorUpdater
import app.settings.preference.SingleChoicePreference
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.persistence.settings.updateNoAwait

/** The main settings' default note colour choice: stores the colour and tints the row's swatch with it. */
class NoteColorSelection(
    private val fragment: MainSettingsFragment,
    private val preference: SingleChoicePreference<*>,
    private val swatch: Drawable,
) : (Any?, Any?) -> Unit {
    override fun invoke(selected: Any?, old: Any?) {
        // Only the new choice is read and the old one is ignored; a value that is not a NoteColor
        // throws ClassCastException before anything is stored.
        val color = selected as NoteColor
        fragment.settingsRepository.updateNoAwait(DefaultNoteColorUpdater(color))
        (fragment.analytics as AnalyticsTracker).trackNoteColorChanged(NoteColorEvent.Default(color))
        MainSettingsFragment.updateColorIcon(preference, swatch)
    }
}
