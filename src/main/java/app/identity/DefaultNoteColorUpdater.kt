/*
 * Returns a copy of the settings with the default note color replaced.
 */
package app.identity

import app.content.NoteColor
import com.quaranix.postit.persistence.settings.Settings

class DefaultNoteColorUpdater(private val color: NoteColor) : (Settings) -> Settings {
    override fun invoke(it: Settings): Settings = it.copy(selectedDefaultNoteColor = color)
}
