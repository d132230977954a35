/*
 * Returns a settings copy whose default typeface id is the given choice's id.
 */
package app.identity

import app.content.FontChoice
import com.quaranix.postit.persistence.settings.Settings

class DefaultTypefaceUpdater(private val typeface: FontChoice) : (Settings) -> Settings {
    override fun invoke(it: Settings): Settings = it.copy(defaultTypefaceId = typeface.id)
}
