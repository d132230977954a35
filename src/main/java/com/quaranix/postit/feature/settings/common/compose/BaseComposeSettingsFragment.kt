/*
 * Serves as the base for Compose settings screens: it injects the settings repository and requires
 * each subclass to supply a composable that draws from a Settings value. After the view is
 * created, a screen without a generic transition gets a hold on exit and a container transform for
 * its shared element on entry.
 */
package com.quaranix.postit.feature.settings.common.compose

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import com.google.android.material.transition.Hold
import com.google.android.material.transition.MaterialContainerTransform
import com.quaranix.postit.common.ui.compose.BaseComposeFragment
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.SettingsRepository
import javax.inject.Inject

abstract class BaseComposeSettingsFragment(debugName: String, layoutId: Int = 0) :
    BaseComposeFragment(debugName, layoutId) {

    @Inject
    lateinit var settingsRepository: SettingsRepository

    /**
     * Subclasses draw their whole screen here from the Settings they are handed.
     */
    @Composable
    abstract fun renderContent(settings: Settings)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hold keeps this screen in place while the next one expands over it; both are set only
        // when hasGenericTransition is false.
        if (!hasGenericTransition) {
            exitTransition = Hold()
            sharedElementEnterTransition = MaterialContainerTransform()
        }
    }
}
