/*
 * Shows the sync options settings screen. The fragment creates its SyncOptionsViewModel when it
 * reaches onCreate and titles the view once it exists. buildScreen then fills the section with two
 * switch rows, set up by SyncOptionsPreferenceInitializer from the settings, this fragment and
 * index 0 or 1. requireViewModel hands code that holds the fragment the same fragment-scoped view
 * model.
 */
package com.quaranix.postit.feature.settings.syncoptions

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.android.AndroidEntryPoint
import app.settings.preference.SwitchPreference
import layouts.TitleBinding as SettingsBinding
import settings.syncoptions.SyncOptionsPreferenceInitializer
import app.settings.preference.PreferenceSectionView
import settings.syncoptions.SyncOptionsViewModel

@AndroidEntryPoint
internal class SyncOptionsSettingsFragment : Hilt_SyncOptionsSettingsFragment() {

  /**
   * viewModels() scopes the instance to this fragment, so it outlives configuration changes and is
   * the one requireViewModel returns.
   */
  private val viewModel: SyncOptionsViewModel by viewModels()

  init {
    // Creates the view model as soon as the fragment is created.
    lifecycle.addObserver(
      object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
          // Removing the observer first makes this run once, even though the observer was added
          // before any lifecycle event.
          lifecycle.removeObserver(this)
          // Reading the lazy property is what creates the view model; the value itself is
          // discarded.
          viewModel
        }
      }
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.transitionName = "sync-options"
    (SettingsBinding.bind(view).title as TextView).setText(R.string.settings_syncOptions_title)
  }

  /**
   * Reads the same lazy property, so a call before the fragment is attached fails like any early
   * viewModels access.
   */
  fun requireViewModel(): SyncOptionsViewModel = viewModel

  override fun buildScreen(screen: PreferenceSectionView, settings: Settings) = with(screen) {
    addSwitchItem { SyncOptionsPreferenceInitializer(settings, this@SyncOptionsSettingsFragment, 0)(this as SwitchPreference) }
    addSwitchItem { SyncOptionsPreferenceInitializer(settings, this@SyncOptionsSettingsFragment, 1)(this as SwitchPreference) }
  }
}
