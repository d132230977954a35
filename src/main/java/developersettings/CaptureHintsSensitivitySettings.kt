package developersettings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.fragment.app.findFragment
import app.compose.LocalSettingsStateUpdater
import app.compose.SettingsStateUpdater
import app.debugmenu.SensitivityScreen
import com.quaranix.postit.feature.settings.developer.CaptureHintsSensitivitySettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.debugOrDefault
import navigation.navigateBack

/**
 * The capture hints sensitivity screen of the fragment whose view holds it: starts from
 * [settings], keeps later changes in its own state and stores them through the fragment.
 */
@Composable
fun CaptureHintsSensitivitySettings(settings: Settings) {
    val fragment = LocalView.current.findFragment<CaptureHintsSensitivitySettingsFragment>()
    val settingsState = remember { mutableStateOf(settings) }
    val updater = remember(fragment, settingsState) { SettingsStateUpdater(fragment, settingsState, 1) }
    CompositionLocalProvider(LocalSettingsStateUpdater provides updater) {
        SensitivityScreen(settingsState.value.debugOrDefault) { fragment.navigateBack() }
    }
}
