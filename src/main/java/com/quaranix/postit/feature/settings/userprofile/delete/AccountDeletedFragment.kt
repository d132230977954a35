/*
 * Inflates the deleted-account layout into a ToolbarScreenBinding and gives both the done button
 * and the toolbar's navigation an ActionClickListener built with the same number and fragment, so
 * the two act the same way.
 */
package com.quaranix.postit.feature.settings.userprofile.delete

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBindings
import app.binding2.ToolbarScreenBinding
import app.settings.preference.ActionClickListener
import app.ui2.viewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.R
import dagger.hilt.android.AndroidEntryPoint

/** Says the account is deleted; done closes the deletion screens as complete. */
@AndroidEntryPoint
class AccountDeletedFragment : Hilt_AccountDeletedFragment() {

  /**
   * The root is cast to CoordinatorLayout and each lookup ends in !!, so a layout without
   * done_button or toolbar throws a NullPointerException instead of yielding a binding.
   */
  val binding by viewBinding { inflater, parent, attachToParent ->
    val root = inflater.inflate(R.layout.fragment_user_profile_account_deleted, parent, attachToParent)
    ToolbarScreenBinding(
      root as CoordinatorLayout,
      ViewBindings.findChildViewById<Button>(root, R.id.done_button)!!,
      ViewBindings.findChildViewById<MaterialToolbar>(root, R.id.toolbar)!!,
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding.actionButton.setOnClickListener(ActionClickListener(23, this))
    binding.toolbar.setNavigationOnClickListener(ActionClickListener(23, this))
  }
}
