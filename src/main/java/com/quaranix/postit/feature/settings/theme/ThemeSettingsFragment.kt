/*
 * Lets the user pick the app theme from a radio group. onViewCreated sets up material transitions
 * and system-bar padding, then maps each Settings.Theme to its radio button id and label. Each
 * checked button writes its theme through SettingsRepository. The enter transition is postponed
 * while the stored theme is read and its button checked.
 */
package com.quaranix.postit.feature.settings.theme

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.collection.SparseArrayCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.material.transition.Hold
import com.google.android.material.transition.MaterialContainerTransform
import com.quaranix.postit.R
import app.settings.preference.getLabel
import app.settings.theme.ThemeSelectionInflater
import app.ui2.viewBinding
import com.quaranix.postit.feature.settings.theme.databinding.FragmentThemeSelectionBinding
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.SettingsRepository
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.launch
import toolbarkit.applyStatusBarMargin

@AndroidEntryPoint
internal class ThemeSettingsFragment : Hilt_ThemeSettingsFragment() {

  private val bindingProperty = viewBinding(ThemeSelectionInflater)
  /**
   * The cast fails if the inflater yields any other binding type.
   */
  private val binding get() = bindingProperty.binding as FragmentThemeSelectionBinding

  @Inject lateinit var settingsRepository: SettingsRepository

  /**
   * The when is an exhaustive expression, so a new Settings.Theme value does not compile until it
   * is given a button id.
   */
  private fun Settings.Theme.toRadioButtonId() =
    when (this) {
      Settings.Theme.LIGHT -> R.id.theme_light
      Settings.Theme.DARK -> R.id.theme_dark
      Settings.Theme.FOLLOW_SYSTEM -> R.id.theme_automatic
    }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Hold keeps this screen in place while the next screen's container transform plays over it.
    exitTransition = Hold()
    sharedElementEnterTransition = MaterialContainerTransform()

    // Only the left and right system-bar insets become padding; the insets are returned unconsumed
    // so child views still receive them.
    ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
      val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
      v.updatePadding(left = systemBars.left, right = systemBars.right)
      insets
    }

    val appBar = binding.appBar
    appBar.applyStatusBarMargin()
    ViewGeometry.padForSystemBars(appBar, 191, false)
    val scrollView = binding.scrollView
    // Without clipping, the scrolled content draws into the padding instead of being cut off at
    // it.
    scrollView.clipToPadding = false
    scrollView.fitsSystemWindows = true
    scrollView.isVerticalScrollBarEnabled = true
    ViewGeometry.padForSystemBars(scrollView, 239, false)

    val themes = view.findViewById<RadioGroup>(R.id.themes)!!
    ViewGeometry.padForSystemBars(themes, 239, false)

    // Sized to the number of themes, so it holds one entry per button without growing.
    val idToTheme = SparseArrayCompat<Settings.Theme>(Settings.Theme.values().size)
    Settings.Theme.values().forEach { theme ->
      val id = theme.toRadioButtonId()
      idToTheme.put(id, theme)
      // Any theme whose button id is missing from the layout makes this call throw.
      view.findViewById<RadioButton>(id).setText(theme.getLabel())
    }
    themes.setOnCheckedChangeListener { _, checkedId ->
      val selectedTheme = requireNotNull(idToTheme[checkedId])

      // copy changes only the theme and keeps every other setting as stored.
      viewCreatedScope.launch { settingsRepository.update { it.copy(theme = selectedTheme) } }
    }

    // No call to start the postponed transition appears here, so the transition waits until the
    // 500 ms timeout.
    postponeEnterTransition(500, TimeUnit.MILLISECONDS)

    viewCreatedScope.launch {
      val theme = settingsRepository.awaitCurrent().theme
      // Checking the button fires the change listener above, so the stored theme is written back
      // once unchanged.
      themes.check(theme.toRadioButtonId())
    }
  }
}
