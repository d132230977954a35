package com.quaranix.postit.feature.settings.userprofile.delete

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import app.account.delete.AccountDeleteViewModel
import app.account.delete.DeleteConfirmationInflater
import app.account.delete.DeleteErrorState
import app.account.delete.DeleteStep
import app.fragment.contract.registerFragmentContract
import app.library.DialogFragmentFactory
import app.settings.preference.ActionClickListener
import app.ui2.ActionResult
import app.ui2.viewBinding
import com.quaranix.postit.common.ui.AlertDialogFragment
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/** The account deletion's last question: deleting sends the request (the button loads meanwhile); a failure shows its error dialog. */
@AndroidEntryPoint
class AccountDeleteConfirmationFragment : Hilt_AccountDeleteConfirmationFragment() {

  val parentViewModel: AccountDeleteViewModel by viewModels(ownerProducer = { requireParentFragment() })

  val binding by viewBinding(DeleteConfirmationInflater)

  val errorDialog = registerFragmentContract<ActionResult?>(
    this, DIALOG_DELETE_ERROR, { DialogFragmentFactory(AlertDialogFragment, 19) }, DIALOG_DELETE_ERROR, ::getChildFragmentManager,
  ) { }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding.toolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
    binding.deleteButton.setOnClickListener(ActionClickListener(22, this))
    viewCreatedScope.launch {
      parentViewModel.deleteResult.collect { state ->
        binding.deleteButton.loading = state == DeleteStep.confirming
        if (state is DeleteErrorState) {
          errorDialog.launch(state.error)
          // Cleared once shown, so that the same failure on the next try is a new state and shows again.
          parentViewModel.deleteResultState.value = null
        }
      }
    }
  }

  private companion object {
    const val DIALOG_DELETE_ERROR = "dialog:accountDeleteError"
  }
}
