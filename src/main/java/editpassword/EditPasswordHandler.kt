/*
 * Reacts to a screen event in one of two ways, fixed by the action code: it resets a shown submit
 * error to an editable form state, or it posts a completion result and leaves the screen.
 */
package editpassword

import com.quaranix.postit.feature.settings.userprofile.editpassword.EditPasswordFragment
import androidx.core.os.bundleOf
import app.ui.util.BooleanStrings.Companion.getRequestKey
import app.util.NAV_RESULT_KEY
import navigation.navigateBack

/**
 * Handles an event of [fragment]: action 0 clears a shown submit error, any other action
 * reports completion and leaves the screen.
 */
class EditPasswordHandler(
    val fragment: EditPasswordFragment,
    val action: Int
) : (Any?) -> Unit {
    override fun invoke(event: Any?) {
        when (action) {
            0 -> {
                val viewModel = fragment.viewModel
                // Only an error state is replaced. Rebuilding a PasswordFormState from the current
                // fields lets submitPassword run again, since it returns early unless the state is
                // a PasswordFormState.
                if (viewModel.submitStatus.value is SubmitError) {
                    viewModel.submitState.value =
                        PasswordFormState(viewModel.validationErrors(), viewModel.canSubmit())
                }
            }

            else -> {
                // The result is posted before navigating back so the listener under the request
                // key receives COMPLETE. With no request key, no result is sent, but the screen
                // still closes.
                fragment.getRequestKey()?.let { fragment.parentFragmentManager.setFragmentResult(it, bundleOf(NAV_RESULT_KEY to FallbackEnum.COMPLETE)) }
                fragment.navigateBack()
            }
        }
    }
}
