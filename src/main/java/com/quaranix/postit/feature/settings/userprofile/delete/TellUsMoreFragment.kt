/*
 * Lets the user type the words for an "Other" reason and reflects the shared view model back onto
 * the screen. A text watcher is attached to the field, and each change to the selected reason
 * updates the character counter and the submit button. Submit hands the current reason to the
 * parent AccountDeleteFragment, whose showNextStep picks the confirmation screen when the words
 * are not blank.
 */
package com.quaranix.postit.feature.settings.userprofile.delete

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import app.account.delete.AccountDeleteViewModel
import app.account.delete.OtherDeleteReason
import app.binding2.TellUsMoreBinding
import app.ui2.viewBinding
import app.ui3.MultiTextWatcher
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import com.quaranix.postit.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/** The "Other" reason's words (up to 255 characters), sent on with the reason to the confirmation. */
@AndroidEntryPoint
class TellUsMoreFragment : Hilt_TellUsMoreFragment() {

  val viewModel: AccountDeleteViewModel by viewModels(ownerProducer = { requireParentFragment() })

  val binding by viewBinding { inflater, parent, attachToParent ->
    val root = inflater.inflate(R.layout.fragment_user_profile_delete_tell_us_more, parent, attachToParent)
    TellUsMoreBinding(
      root as CoordinatorLayout,
      ViewBindings.findChildViewById<TextView>(root, R.id.character_count)!!,
      ViewBindings.findChildViewById<TextInputEditText>(root, R.id.other_reason_edit)!!,
      ViewBindings.findChildViewById<Button>(root, R.id.submit_button)!!,
      ViewBindings.findChildViewById<MaterialToolbar>(root, R.id.toolbar)!!,
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding.toolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
    binding.otherReasonEdit.addTextChangedListener(MultiTextWatcher(5, this))
    // The cast requires this screen to be hosted by AccountDeleteFragment, and the reason is read
    // when the button is clicked, so it is whatever the view model holds at that moment.
    binding.submitButton.setOnClickListener {
      (parentFragment as AccountDeleteFragment).showNextStep(viewModel.selectedReason.value)
    }
    viewCreatedScope.launch {
      // A reason that is not an OtherDeleteReason, null included, leaves the counter and the
      // button as they are.
      viewModel.selectedReason.collect { state ->
        if (state is OtherDeleteReason) {
          // The counter shows length over 255, for example 12 characters reads 12/255.
          binding.characterCount.text = "${state.comments.length}/255"
          // Blank words, such as only spaces, keep submit disabled.
          binding.submitButton.isEnabled = !state.comments.isBlank()
        }
      }
    }
  }
}
