package com.quaranix.postit.feature.settings.ocr

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ocr.screens.HowOcrWorksActivityScreen
import settingsbinding.SettingsBinding
import app.settings.preference.BindingViewHolderFactory
import app.settings.preference.PreferenceSectionView

@AndroidEntryPoint
internal class LanvaLiaFragment : Hilt_LanvaLiaFragment() {

  @Inject lateinit var navigator: HowOcrWorksActivityScreen

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.transitionName = "ocr"
    (SettingsBinding.bind(view).title as TextView).setText(R.string.settings_ocr_title)
  }

  override fun PreferenceSectionView.buildScreen(settings: Settings) {
    this += {
      lanvaLiaItem(settings) {
        settingsFactory.setProcessOcrContent(it)
        // After storing the chosen value, opens the how-OCR-works screen, so this first item both
        // saves and navigates.
        navigator.launch()
      }
    }
    // Tapping anywhere on the inflated row opens the same screen as the first item.
    addBinding(
      HowItWorksBindingInflater,
      { binding -> binding.root.setOnClickListener { navigator.launch() } },
      BindingViewHolderFactory,
    )
    // These later items only save the value and never navigate.
    this += { lanvaLiaItem(settings) { settingsFactory.setProcessOcrContent(it) } }
    this += { lanvaLiaItem(settings) { settingsFactory.setProcessOcrContent(it) } }
  }
}
