package app.capture

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import com.quaranix.postit.feature.settings.common.compose.BaseComposeSettingsFragment
import kotlinx.coroutines.CoroutineScope

/**
 * What BaseComposeFragment launches with its view's lifecycle: once the current settings are read,
 * the screen's content is shown in its ComposeView (following later settings changes), and the
 * postponed enter transition is started.
 */
class ComposeEnterTransitionBlock(
    private val fragment: BaseComposeSettingsFragment,
    private val composeView: ComposeView,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val initial = fragment.settingsRepository.awaitCurrent()
        composeView.setContent {
            val settings by fragment.settingsRepository.settings.collectAsState(initial)
            fragment.renderContent(settings)
        }
        fragment.startPostponedEnterTransition()
    }
}
