/*
 * Handles the account intro buttons by index. Index 0 skips: it sets a CANCELED result, pops the
 * back stack and tracks the skip. Any other index builds a sign-in tab with defaults, launches
 * identity auth in SIGNUP mode, sets the view model state to ContentUuid.Idle and tracks the start
 * of sign-up from the intro popup.
 */
package app.settings.accountintro

import android.view.View
import app.analytics.AnalyticsScreen
import app.analytics.AnalyticsTracker
import app.identity2.AuthMode
import app.navigation.FlowResult
import theme.applyDefaults
import app.util.setFragmentResult
import com.quaranix.postit.feature.settings.userprofile.intro.AccountIntroFragment

internal class AccountIntroClickListener(
    private val fragment: AccountIntroFragment,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (index) {
            0 -> {
                fragment.setFragmentResult(FlowResult.CANCELED)
                val parentFragmentManager = fragment.parentFragmentManager
                parentFragmentManager.popBackStack()
                (fragment.analytics as AnalyticsTracker).trackUserAccountIntroPopupSkipped()
            }
            else -> {
                val identityLauncher = fragment.identityLauncher
                val identityAuthContract = fragment.identityAuthContract
                val signInTabBuilder = identityAuthContract.signInTabBuilder
                val context = fragment.requireContext()
                // Defaults are applied before build, so the built account includes them.
                signInTabBuilder.applyDefaults(context)
                val account = signInTabBuilder.build()
                val mode = AuthMode.SIGNUP
                val authRequest = Pair(account, mode)
                // launchSafely runs with the fragment as the receiver of with.
                with(fragment) { identityLauncher.launchSafely(authRequest) }
                val value = fragment.viewModel.value
                val previewState = value.mutableState
                val state = ContentUuid.Idle
                // Idle is set as soon as the launch call returns, before any auth result is known.
                previewState.value = state
                val analytics = value.analytics
                val either = AnalyticsScreen.IntroPopup
                analytics.trackUserAccountSignUpStart(either)
            }
        }
    }
}
