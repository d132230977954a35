package com.quaranix.postit.feature.settings.userprofile.delete

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.account.delete.AccountDeleteViewModel
import app.account.delete.DeleteReasonBase
import app.account.delete.DeleteStep
import app.account.delete.OtherDeleteReason
import app.flow.ExportCloseDialog
import app.navigation.DeleteOutcome
import app.util.setFragmentResult
import com.quaranix.postit.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * The account deletion screens' full-screen host, opened from the profile: the reason, a reason of
 * one's own for "Other", the confirmation and, once the server has deleted the account, the deleted
 * screen. Its result is a [DeleteOutcome].
 */
@AndroidEntryPoint
class AccountDeleteFragment : Hilt_AccountDeleteFragment() {

  /** Shared with the child screens, which read it from their parent. */
  val viewModel: AccountDeleteViewModel by viewModels()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NO_TITLE, R.style.Theme_PostIt)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.fragment_container, container, false)

  /** Back steps back through the screens, or ends the deletion with its outcome (ExportCloseDialog). */
  override fun createDialog(inflater: LayoutInflater, savedInstanceState: Bundle?): Dialog =
    ExportCloseDialog(this, inflater.context)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    if (savedInstanceState == null) {
      childFragmentManager.commit { add(R.id.fragment_container, AccountDeleteReasonFragment()) }
    }
    viewLifecycleOwner.lifecycleScope.launch {
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
      viewModel.deleteResult.collect { state ->
        // Only the deleted account replaces the child screen; failures are shown by the
        // confirmation screen.
        if (state == DeleteStep.done && childFragmentManager.findFragmentById(R.id.fragment_container) !is AccountDeletedFragment) {
          childFragmentManager.commit { replace(R.id.fragment_container, AccountDeletedFragment()) }
        }
      }
      }
    }
  }

  /** Goes on from the reason: "Other" without words asks for them, any other reason to the confirmation. */
  fun showNextStep(reason: DeleteReasonBase?) {
    childFragmentManager.commit {
      replace(
        R.id.fragment_container,
        if (reason is OtherDeleteReason && reason.comments.isBlank()) TellUsMoreFragment() else AccountDeleteConfirmationFragment(),
      )
      addToBackStack(null)
    }
  }

  /** Closes the screens with [outcome] as their result. */
  fun deliverResult(outcome: DeleteOutcome) {
    setFragmentResult(outcome)
    dismiss()
  }
}
