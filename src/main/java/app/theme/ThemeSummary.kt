package app.theme

import app.settings.preference.FragmentListItem
import app.settings.preference.getLabel
import com.quaranix.postit.persistence.settings.Settings

/** The main settings' theme row summary: the chosen theme's name. */
class ThemeSummary(private val row: FragmentListItem, private val settings: Settings) : () -> CharSequence? {
    override fun invoke(): CharSequence? = row.context.getText(settings.theme.getLabel())
}
