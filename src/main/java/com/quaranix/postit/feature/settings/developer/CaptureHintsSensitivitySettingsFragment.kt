/*
 * Builds the capture hints sensitivity developer screen in its own ComposeView, filling it from
 * the first settings value the repository yields. The enter transition is postponed until that
 * content is set, so the shared-element animation starts with the screen drawn. While started,
 * every settings emission is checked, and the screen navigates back as soon as developer mode is
 * turned off.
 */
package com.quaranix.postit.feature.settings.developer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.transition.Hold
import com.google.android.material.transition.MaterialContainerTransform
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.persistence.settings.SettingsRepository
import com.quaranix.postit.persistence.settings.developerModeEnabled
import dagger.hilt.android.AndroidEntryPoint
import developersettings.CaptureHintsSensitivitySettings
import flows.collectIn
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import navigation.navigateBack

@AndroidEntryPoint
class CaptureHintsSensitivitySettingsFragment : Hilt_CaptureHintsSensitivitySettingsFragment() {

    @Inject
    lateinit var settingsRepository: SettingsRepository

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val composeView = ComposeView(inflater.context)

        // With a timeout, the transition still starts after 500 ms even if the settings read has
        // not finished by then.
        postponeEnterTransition(500, TimeUnit.MILLISECONDS)

        viewLifecycleOwner.lifecycleScope.launch {
            // first() reads only the current value, so later settings changes do not redraw this
            // content; the screen shows settings as they were when it opened.
            val settings = settingsRepository.settings.first()
            composeView.setContent {
                CaptureHintsSensitivitySettings(settings)
            }
            // Called only after setContent, so a fast settings read starts the animation well
            // before the 500 ms limit.
            startPostponedEnterTransition()
        }

        return composeView
    }

    override fun onStart() {
        super.onStart()

        // Turning developer mode off from anywhere while this screen is started sends the user
        // back out of it.
        settingsRepository.settings.collectIn(startedScope) { settings ->
            if (!settings.developerModeEnabled) {
                navigateBack()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shared-element transitions pair views by this name, so it has to match the name on the
        // view that opened this screen.
        view.transitionName = "capture-hints-sensitivity"

        if (!hasGenericTransition) {
            exitTransition = Hold()
            sharedElementEnterTransition = MaterialContainerTransform()
        }
    }
}
