/*
 * Handles the buttons on the delete-reason screen, which is hosted inside AccountDeleteFragment.
 * Depending on action, it either closes the flow as canceled or passes the current reason to the
 * parent's next step.
 */
package app.account.delete

import android.view.View
import app.navigation.DeleteOutcome
import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeleteFragment
import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeleteReasonFragment

// action 0 cancels, 1 continues with the selected reason, any other value selects the preset reason and continues
class DeleteReasonClickListener(
    val fragment: AccountDeleteReasonFragment,
    val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                (fragment.parentFragment as AccountDeleteFragment).run {
                    deliverResult(DeleteOutcome.CANCELED)
                }
            }
            1 -> {
                (fragment.parentFragment as AccountDeleteFragment).apply {
                    // The reason may still be null here if the user picked none.
                    showNextStep(fragment.viewModel.selectedReason.value)
                }
            }
            else -> fragment.run {
                // Stores the skipped preset first, so the next step receives it instead of any
                // earlier selection.
                viewModel.selectReason(DeleteReason.skipped)
                (fragment.parentFragment as AccountDeleteFragment).apply {
                    showNextStep(fragment.viewModel.selectedReason.value)
                }
            }
        }
    }
}
