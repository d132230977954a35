/*
 * Sets up the OCR settings screen: once the view exists it gets the "ocr" transition name and the
 * OCR title, and buildScreen fills the given section with rows in the order they are added. Three
 * switch rows are each built by LanvaLiaItemBuilder from the settings, this fragment and an index
 * of 0, 1 or 2. One inflated how-it-works row between them is wired by LanvaLiaToggleHandler with
 * index 0.
 */
package com.quaranix.postit.feature.settings.ocr

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ocr.screens.HowOcrWorksActivityScreen
import layouts.TitleBinding as SettingsBinding
import lanvalia.HowItWorksBindingInflater
import lanvalia.LanvaLiaItemBuilder
import lanvalia.LanvaLiaToggleHandler
import app.settings.preference.SwitchPreference
import app.settings.preference.BindingViewHolderFactory
import app.settings.preference.PreferenceSectionView

@AndroidEntryPoint
internal class LanvaLiaFragment : Hilt_LanvaLiaFragment() {

  @Inject lateinit var howOcrWorksActivityScreen: HowOcrWorksActivityScreen

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.transitionName = "ocr"
    (SettingsBinding.bind(view).title as TextView).setText(R.string.settings_ocr_title)
  }

  override fun buildScreen(screen: PreferenceSectionView, settings: Settings) = with(screen) {
    // The cast assumes addSwitchItem hands a SwitchPreference receiver; any other type throws
    // ClassCastException.
    addSwitchItem { LanvaLiaItemBuilder(settings, this@LanvaLiaFragment, 0)(this as SwitchPreference) }
    // Tapping the inflated row opens the how-OCR-works screen.
    addBinding(
      HowItWorksBindingInflater,
      { LanvaLiaToggleHandler(this@LanvaLiaFragment, 0)(this) },
      BindingViewHolderFactory,
    )
    // Indices 1 and 2 follow the how-it-works row, so on screen the switch with index 0 sits above
    // that row and these two sit below it.
    addSwitchItem { LanvaLiaItemBuilder(settings, this@LanvaLiaFragment, 1)(this as SwitchPreference) }
    addSwitchItem { LanvaLiaItemBuilder(settings, this@LanvaLiaFragment, 2)(this as SwitchPreference) }
  }
}
