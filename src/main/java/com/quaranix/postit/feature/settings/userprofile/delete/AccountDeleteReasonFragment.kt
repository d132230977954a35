/*
 * Shows the deletion reason choices and wires their views to listeners, sharing
 * AccountDeleteViewModel with the parent host. The toolbar, continue and cancel views share one
 * listener class, each with a different number passed in, and checking an option goes to
 * AccountDeleteReasonListener. The screen then watches the selected reason to turn the continue
 * button on.
 */
package com.quaranix.postit.feature.settings.userprofile.delete

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import app.account.delete.AccountDeleteReasonListener
import app.account.delete.AccountDeleteViewModel
import app.account.delete.DeleteReasonClickListener
import app.account.delete.DeleteReasonInflater
import app.ui2.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/** The account deletion's first screen: why the account goes (or skip); continue once a reason is chosen. */
@AndroidEntryPoint
class AccountDeleteReasonFragment : Hilt_AccountDeleteReasonFragment() {

  /**
   * Scoped to the parent fragment, so this screen and its sibling screens see the same selected
   * reason; if the fragment has no parent, requireParentFragment throws.
   */
  val viewModel: AccountDeleteViewModel by viewModels(ownerProducer = { requireParentFragment() })

  val binding by viewBinding(DeleteReasonInflater)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding.toolbar.setNavigationOnClickListener(DeleteReasonClickListener(this, 0))
    binding.continueButton.setOnClickListener(DeleteReasonClickListener(this, 1))
    binding.cancelButton.setOnClickListener(DeleteReasonClickListener(this, 2))
    binding.optionGroup.setOnCheckedChangeListener(AccountDeleteReasonListener(this))
    viewCreatedScope.launch {
      // Once any reason is chosen the button stays enabled.
      viewModel.selectedReason.collect { if (it != null) binding.continueButton.isEnabled = true }
    }
  }
}
