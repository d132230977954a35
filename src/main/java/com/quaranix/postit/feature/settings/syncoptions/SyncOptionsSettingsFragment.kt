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
import settingsbinding.SettingsBinding
import app.settings.preference.PreferenceSectionView
import settings.syncoptions.SyncOptionsViewModel

@AndroidEntryPoint
internal class SyncOptionsSettingsFragment : Hilt_SyncOptionsSettingsFragment() {

  private val viewModel: SyncOptionsViewModel by viewModels()

  init {
    // Creates the view model as soon as the fragment is created.
    lifecycle.addObserver(
      object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
          // Removed before touching the view model so the observer runs once and does not stay
          // registered.
          lifecycle.removeObserver(this)
          // Reading the lazy delegate forces the view model into existence at onCreate instead of
          // on first use.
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

  override fun PreferenceSectionView.buildScreen(settings: Settings) {
    // Both sync actions share the same settings snapshot and differ only by the boolean flag.
    this += { syncAction(true, settings) }
    this += { syncAction(false, settings) }
  }
}
