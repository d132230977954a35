/*
 * Maps each checked radio button to a Settings theme and writes it to the fragment's settings
 * repository.
 */
package app.settings.theme

import android.widget.RadioGroup
import com.quaranix.postit.feature.settings.theme.ThemeSettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.updateNoAwait
import mapping.ThemeMapper

internal class ThemeSelectionListener(private val themeMapper: ThemeMapper, private val fragment: ThemeSettingsFragment) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // An id the mapper cannot map gives null, so requireNotNull throws
        // IllegalArgumentException here.
        val theme: Settings.Theme = requireNotNull(themeMapper.map(checkedId, null))
        fragment.settingsRepository.updateNoAwait { copy(theme = theme) }
    }
}
