package sync.intro

import android.view.View
import app.identity2.AuthMode
import app.identity2.IdentityAuthContract
import app.shape.IntentUtils
import app.util.FragmentUtils
import com.quaranix.postit.feature.settings.syncoptions.intro.CloudSyncIntroFragment

class IntroActionClickListener(
    val fragment: CloudSyncIntroFragment,
    val action: Int
) : View.OnClickListener {
    /**
     * Action 0 opens the FAQ, 1 starts sign-up, and any other value starts login.
     */
    override fun onClick(v: View?) {
        when (action) {
            0 -> FragmentUtils.launch(fragment.faqContract)
            1 -> {
                // The button shows loading before launch, so a double tap reads as already in
                // progress.
                fragment.binding.actionSignup.setLoading(true)
                val launcher = fragment.identityAuthLauncher
                val request = fragment.identityAuthContract.createRequest()
                // The request is prepared with the context before its data is passed into the
                // launch params.
                IntentUtils.prepare(request, fragment.requireContext())
                fragment.launchSafely(
                    launcher,
                    IdentityAuthContract.Params(
                        request.b(),
                        AuthMode.SIGNUP
                    )
                )
                // The flag is true for sign-up and false for login, matching the mode just
                // launched.
                fragment.viewModel.onAuthStarted(true)
            }
            else -> {
                fragment.binding.actionLogin.setLoading(true)
                val launcher = fragment.identityAuthLauncher
                val request = fragment.identityAuthContract.createRequest()
                IntentUtils.prepare(request, fragment.requireContext())
                fragment.launchSafely(
                    launcher,
                    IdentityAuthContract.Params(
                        request.b(),
                        AuthMode.LOGIN
                    )
                )
                fragment.viewModel.onAuthStarted(false)
            }
        }
    }
}
