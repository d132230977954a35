package app.identity

import android.view.View
import app.analytics.SignupSource
import app.databinding.AccountEntryBinding
import app.identity2.AuthMode
import app.settings.preference.BindingFragmentViewHolder
import app.styling.applyTheme
import com.quaranix.postit.feature.settings.main.MainSettingsFragment

/** Starts the login (kind 0) or sign-up flow from the account entry. */
class AccountClickListener(
    private val holder: BindingFragmentViewHolder,
    private val fragment: MainSettingsFragment,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                (holder.binding as AccountEntryBinding).actionLogin.setLoading(true)
                val launcher = fragment.identityAuthLauncher
                val builder = fragment.identityAuthContract.newIntentBuilder()
                // The builder is themed from the holder's context before build(), so the auth
                // screen matches the app theme.
                applyTheme(builder, holder.getContext())
                val intent = builder.build()
                // LOGIN and SIGNUP share the same launcher and contract and differ only in the
                // AuthMode passed alongside the intent.
                fragment.launchSafely(launcher, Pair(intent, AuthMode.LOGIN))
                // Login is tracked only after the launch request has been made.
                fragment.analytics.trackLoginInitiated()
            }
            else -> {
                (holder.binding as AccountEntryBinding).actionSignup.setLoading(true)
                val launcher = fragment.identityAuthLauncher
                val builder = fragment.identityAuthContract.newIntentBuilder()
                applyTheme(builder, holder.getContext())
                val intent = builder.build()
                fragment.launchSafely(launcher, Pair(intent, AuthMode.SIGNUP))
                // Sign-up tracking records Settings as its source.
                fragment.analytics.trackSignupInitiated(SignupSource.Settings)
            }
        }
    }
}
