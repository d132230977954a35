/*
 * Shows the analytics settings screen. onViewCreated names the root view for the shared-element
 * transition and sets the toolbar title. buildScreen, called by BaseSettingsFragment once settings
 * are loaded, adds one switch whose initial preview state comes from settings.isAnalyticsEnabled.
 */
package com.quaranix.postit.feature.settings.analytics

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.library.TransactionLambda
import app.measurement.ConfigFactory
import app.settings.preference.PreferenceSectionView
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import layouts.TitleBinding
import preview.toPreviewState

@AndroidEntryPoint
class AnalyticsSettingsFragment : Hilt_AnalyticsSettingsFragment(
    "AnalyticsSettingsScreen",
) {

    @Inject lateinit var analyticsProvider: ConfigFactory

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must match the transitionName of the view clicked on the parent screen, because
        // navigateWithTransition uses that name as the shared element.
        view.transitionName = "analytics"

        val binding = TitleBinding.bind(view)
        (binding.title as TextView).setText(R.string.settings_analytics_title)
    }

    override fun buildScreen(screen: PreferenceSectionView, settings: Settings) = with(screen) {
        val previewState = settings.isAnalyticsEnabled.toPreviewState()

        addSwitchItem(TransactionLambda(
            settings,
            this@AnalyticsSettingsFragment,
            screen,
            previewState,
            15,
        )::invoke)
    }
}
