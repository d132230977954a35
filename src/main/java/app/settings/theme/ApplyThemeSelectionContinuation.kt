package app.settings.theme

import android.widget.RadioGroup
import com.quaranix.postit.feature.settings.theme.ThemeSettingsFragment
import kotlinx.coroutines.yield

/**
 * Reads the stored theme, checks its radio button, then starts the postponed enter transition.
 */
internal suspend fun ThemeSettingsFragment.applyThemeSelection(radioGroup: RadioGroup) {
    val settings = settingsRepository.awaitCurrent()
    radioGroup.check(themeToRadioId(settings.theme))
    // Resume the postponed enter transition once the current theme is shown.
    yield()
    startPostponedEnterTransition()
}
