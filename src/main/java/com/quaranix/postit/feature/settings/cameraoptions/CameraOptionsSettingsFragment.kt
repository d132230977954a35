/*
 * Shows the camera options settings screen. onViewCreated names the root view to match the
 * shared-element transition from the parent screen and sets the title. buildScreen adds one choice
 * item keyed "settings:shutterButtonMode" and then two switches. All three items are built by
 * SettingsItemsInitializer from the same settings and fragment and differ only in the integer
 * passed as the last argument.
 */
package com.quaranix.postit.feature.settings.cameraoptions

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.settings.camera.SettingsItemsInitializer
import app.settings.preference.PreferenceSectionView
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.android.AndroidEntryPoint
import layouts.TitleBinding

@AndroidEntryPoint
class CameraOptionsSettingsFragment : Hilt_CameraOptionsSettingsFragment(
    "CameraOptionsSettingsScreen",
) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must equal the transitionName of the item clicked on the parent screen, or the container
        // transform has no matching shared element.
        view.transitionName = "camera-options"

        val binding = TitleBinding.bind(view)
        (binding.title as TextView).setText(R.string.settings_cameraOptions_title)
    }

    override fun buildScreen(screen: PreferenceSectionView, settings: Settings) = with(screen) {
        addChoiceItem("settings:shutterButtonMode", SettingsItemsInitializer(
            settings,
            this@CameraOptionsSettingsFragment,
            0
        ))
        addSwitchItem(SettingsItemsInitializer(settings, this@CameraOptionsSettingsFragment, 1))
        addSwitchItem(SettingsItemsInitializer(settings, this@CameraOptionsSettingsFragment, 2))
    }
}
