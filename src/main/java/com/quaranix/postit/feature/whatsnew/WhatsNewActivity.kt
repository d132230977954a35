/*
 * Hosts the what's-new screen: adds the navigator's fragment into the container and finishes when
 * that screen calls onClose.
 */
package com.quaranix.postit.feature.whatsnew

import android.os.Bundle
import androidx.fragment.app.commit
import app.notes.core.feature.whatsnew.Navigator
import app.notes.core.feature.whatsnew.R
import app.notes.core.ui.common.BaseActivity
import app.notes.core.ui.common.NoteNavigator
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
public class WhatsNewActivity : BaseActivity(R.layout.fragment_container),
  NoteNavigator.WhatsNew.CloseListener {
  @Inject public lateinit var navigator: Navigator

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Skipped on recreation because the fragment manager restores the added fragment; adding again
    // would stack a duplicate.
    if (savedInstanceState == null) {
      supportFragmentManager.commit {
        add(R.id.fragment_container, navigator.whatsNewFragment())
      }
    }
  }

  override fun onClose() {
    finish()
  }
}
