/*
 * Handles clicks on the cloud sync intro screen by action code: 0 opens the FAQ, 1 starts sign-up,
 * and any other value starts login. Both auth paths first mark their button as loading. They then
 * apply defaults to the contract's sign-in tab builder, launch the identity auth flow with the
 * built request, and tell the view model to navigate.
 */
package sync.intro

import android.view.View
import app.identity2.AuthMode
import com.quaranix.postit.feature.settings.syncoptions.intro.CloudSyncIntroFragment
import theme.applyDefaults

class IntroActionClickListener(
    val fragment: CloudSyncIntroFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            // launchSafely is called on the fragment's receiver, which is why the with block is
            // needed; the FAQ launcher is given null.
            0 -> with(fragment) { faqLauncher.launchSafely(null) }
            1 -> {
                fragment.binding.actionSignup.loading = true
                val launcher = fragment.identityAuthLauncher
                val request = fragment.identityAuthContract.signInTabBuilder
                // Defaults are applied before build so that the built request includes them.
                request.applyDefaults(fragment.requireContext())
                with(fragment) {
                    launcher.launchSafely(
                        Pair(
                            request.build(),
                            AuthMode.SIGNUP
                        )
                    )
                }
                // Passes true here and false on the login path, which lets the view model tell
                // which flow started.
                fragment.viewModel.navigateToIntro(true)
            }
            else -> {
                // Any code other than 0 or 1 lands here, so an action of 2 or -1 starts login.
                fragment.binding.actionLogin.loading = true
                val launcher = fragment.identityAuthLauncher
                val request = fragment.identityAuthContract.signInTabBuilder
                request.applyDefaults(fragment.requireContext())
                with(fragment) {
                    launcher.launchSafely(
                        Pair(
                            request.build(),
                            AuthMode.LOGIN
                        )
                    )
                }
                fragment.viewModel.navigateToIntro(false)
            }
        }
    }
}
