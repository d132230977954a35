/*
 * Lists the feature flags from the repository and lets a developer flip any of them by writing an
 * override, with a reset action that clears all overrides. The list recomposes whenever the
 * repository's flags change, so a flipped or reset flag shows its new state once the repository
 * reflects the overrides.
 */
package com.quaranix.postit.feature.settings.developer

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import com.google.android.gms.internal.measurement.UiUtils
import com.quaranix.postit.feature.settings.common.compose.BaseComposeSettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.android.AndroidEntryPoint
import developersettings.FeatureFlagsActions
import developersettings.FeatureFlagsList
import flags.FeatureFlagsRepository
import javax.inject.Inject
import kotlinx.coroutines.launch
import navigation.navigateBack
import overrides.FeatureFlagOverrides

@AndroidEntryPoint
class FeatureFlagsDeveloperSettingsFragment : Hilt_FeatureFlagsDeveloperSettingsFragment() {

    @Inject
    lateinit var featureFlagsRepository: FeatureFlagsRepository

    @Inject
    lateinit var featureFlagOverrides: FeatureFlagOverrides

    @Composable
    override fun renderContent(settings: Settings) {
        // collectAsState with no initial value takes the flow's current value, and each new
        // emission recomposes the list.
        val featureFlags by featureFlagsRepository.featureFlags.collectAsState()
        // Tied to this composition, so a reset still running is cancelled if the screen leaves
        // composition.
        val scope = rememberCoroutineScope()

        UiUtils.SettingsScaffold(
            this::navigateBack,
            "Feature Flags",
            {
                // clear runs inside a coroutine launched on the composition scope rather than on
                // the click itself.
                FeatureFlagsActions(onReset = { scope.launch { featureFlagOverrides.clear() } })
            },
            {
                // The override is the opposite of the shown state: a flag with enable true gets an
                // override of false, and tapping again sets it back to true.
                FeatureFlagsList(featureFlags) { flag -> featureFlagOverrides.set(flag.id, !flag.enable) }
            },
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.transitionName = "feature-flags-developer-settings"
    }
}
