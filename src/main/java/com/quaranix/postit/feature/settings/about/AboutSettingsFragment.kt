package com.quaranix.postit.feature.settings.about

import app.settings.about.AboutSettingsItemBuilder
import app.screens.AnalyticsSettingsFragmentFactory
import android.os.Bundle
import android.view.View
import android.widget.TextView
import appinfo.AppInfo
import app.settings.attributions.AttributionsFragmentFactory
import binding.HeaderBinding
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.android.AndroidEntryPoint
import app.eula.EulaFragmentFactory
import javax.inject.Inject
import app.settings.preference.PreferenceSectionView
import rows.RowMapper

/**
 * Handles the "About" settings screens.
 */
@AndroidEntryPoint
class AboutSettingsFragment : Hilt_AboutSettingsFragment() {

    @Inject lateinit var appInfo: AppInfo

    @Inject lateinit var analyticsSettingsFragmentFactory: AnalyticsSettingsFragmentFactory

    @Inject lateinit var attributionsFragmentFactory: AttributionsFragmentFactory

    @Inject lateinit var eulaFragmentFactory: EulaFragmentFactory

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // name used for this screen's transition
        view.transitionName = "about"

        val binding = HeaderBinding.bind(view)
        (binding.title as TextView).setText(R.string.settings_about_title)
    }

    override fun PreferenceSectionView.buildScreen(settings: Settings) {
        // Rows are added in display order; the numbers passed to the builders pick which item each
        // row shows.
        addItem(AboutSettingsItemBuilder(this@AboutSettingsFragment, 0))
        // The RowMapper row sits second, between the first and second AboutSettingsItemBuilder
        // rows.
        addItem(RowMapper(settings, 5, this@AboutSettingsFragment))
        addItem(AboutSettingsItemBuilder(this@AboutSettingsFragment, 1))
        addItem(AboutSettingsItemBuilder(this@AboutSettingsFragment, 2))
        addItem(AboutSettingsItemBuilder(this@AboutSettingsFragment, 3))
    }
}
