package app.settings.accountintro

import android.view.View
import app.analytics.SignUpSource
import app.identity2.AuthMode
import app.navigation.NavigationResult
import app.shape.IntentUtils
import app.util.setFragmentResult
import com.quaranix.postit.feature.settings.userprofile.intro.AccountIntroFragment

/**
 * Index 0 is the skip button and any other index is the continue button.
 */
internal class AccountIntroClickListener(
    private val fragment: AccountIntroFragment,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (index) {
            0 -> {
                // The CANCELED result is set before popping so the caller receives it when this
                // screen leaves the back stack.
                fragment.setFragmentResult(NavigationResult.CANCELED)
                val parentFragmentManager = fragment.parentFragmentManager
                parentFragmentManager.popBackStack()
                fragment.analytics.trackIntroPopupSkipped()
            }
            else -> {
                val identityLauncher = fragment.identityLauncher
                val identityAuthContract = fragment.identityAuthContract
                val signInClient = identityAuthContract.signInClient
                val context = fragment.requireContext()
                IntentUtils.applyContext(signInClient, context)
                val account = signInClient.b()
                val mode = AuthMode.SIGNUP
                val authRequest = Pair(account, mode)
                // Sign-in is launched in SIGNUP mode; afterwards the state is reset to Idle and
                // the start of sign-up is tracked with the intro popup as source.
                fragment.launchSafely(identityLauncher, authRequest)
                val value = fragment.viewModel.value as AccountIntroViewModel
                val previewState = value.mutableState
                val state = ContentUuid.Idle
                previewState.value = state
                val analytics = value.analytics
                val either = SignUpSource.IntroPopup
                analytics.trackUserAccountSignUpStart(either)
            }
        }
    }
}
