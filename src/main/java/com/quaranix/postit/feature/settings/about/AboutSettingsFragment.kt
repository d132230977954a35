/*
 * Builds the About settings screen in a fragment whose view gets a transition name and a title
 * once it is created. Its rows come from buildScreen: four AboutSettingsItemBuilder rows indexed 0
 * to 3, plus one DispatchingLambda row given the settings and the number 5.
 */
package com.quaranix.postit.feature.settings.about

import app.settings.about.AboutSettingsItemBuilder
import app.screens.AnalyticsSettingsFragmentFactory
import android.os.Bundle
import android.view.View
import android.widget.TextView
import info.AppInfo
import app.settings.attributions.AttributionsFragmentFactory
import layouts.TitleBinding
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.android.AndroidEntryPoint
import app.eula.EulaFragmentFactory
import javax.inject.Inject
import app.settings.preference.PreferenceSectionView
import app.sync.DispatchingLambda

/**
 * Handles the "About" settings screens.
 */
@AndroidEntryPoint
class AboutSettingsFragment : Hilt_AboutSettingsFragment() {

    /**
     * These fields are lateinit, so reading one before Hilt has injected it throws.
     */
    @Inject lateinit var appInfo: AppInfo

    @Inject lateinit var analyticsSettingsFragmentFactory: AnalyticsSettingsFragmentFactory

    @Inject lateinit var attributionsFragmentFactory: AttributionsFragmentFactory

    @Inject lateinit var eulaFragmentFactory: EulaFragmentFactory

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // name used for this screen's transition
        view.transitionName = "about"

        // TitleBinding is bound to the existing root view, and its title is cast to TextView
        // before the string resource is set.
        val binding = TitleBinding.bind(view)
        (binding.title as TextView).setText(R.string.settings_about_title)
    }

    /**
     * Each AboutSettingsItemBuilder row gets this fragment and its own index. The
     * DispatchingLambda row is passed as a reference to its invoke function.
     */
    override fun buildScreen(screen: PreferenceSectionView, settings: Settings) = with(screen) {
        addItem(AboutSettingsItemBuilder(this@AboutSettingsFragment, 0))
        // The DispatchingLambda row sits second, between the first and second AboutSettingsItemBuilder
        // rows.
        addItem(DispatchingLambda(settings, 5, this@AboutSettingsFragment)::invoke)
        addItem(AboutSettingsItemBuilder(this@AboutSettingsFragment, 1))
        addItem(AboutSettingsItemBuilder(this@AboutSettingsFragment, 2))
        addItem(AboutSettingsItemBuilder(this@AboutSettingsFragment, 3))
    }
}
