/*
 * Handles a click on the account entry. Kind 0 shows loading on the secondary button and launches
 * the sign-in tab in LOGIN mode. Any other kind shows loading on the primary button and launches
 * it in SIGNUP mode. Both paths apply defaults to the fragment's sign-in tab builder before
 * building the intent, and log an analytics event after launching.
 */
package app.identity

import android.view.View
import app.analytics.AnalyticsScreen
import app.analytics.AnalyticsTracker
import app.databinding.NoteDetailsBinding
import app.identity2.AuthMode
import app.settings.preference.BindingFragmentViewHolder
import theme.applyDefaults
import com.quaranix.postit.feature.settings.main.MainSettingsFragment

/** Starts the login (kind 0) or sign-up flow from the account entry. */
internal class AccountClickListener(
    private val holder: BindingFragmentViewHolder,
    private val fragment: MainSettingsFragment,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                (holder.binding as NoteDetailsBinding).secondaryButton.loading = true
                val launcher = fragment.identityAuthLauncher
                val builder = fragment.identityAuthContract.signInTabBuilder
                builder.applyDefaults(holder.context)
                // The same builder serves both modes; only the AuthMode paired with the intent
                // tells login from sign-up.
                val intent = builder.build()
                with(fragment) { launcher.launchSafely(Pair(intent, AuthMode.LOGIN)) }
                (fragment.analytics as AnalyticsTracker).trackUserAccountLoginInitiated()
            }
            else -> {
                (holder.binding as NoteDetailsBinding).primaryButton.loading = true
                val launcher = fragment.identityAuthLauncher
                val builder = fragment.identityAuthContract.signInTabBuilder
                builder.applyDefaults(holder.context)
                val intent = builder.build()
                with(fragment) { launcher.launchSafely(Pair(intent, AuthMode.SIGNUP)) }
                (fragment.analytics as AnalyticsTracker).trackUserAccountSignUpStart(AnalyticsScreen.Settings)
            }
        }
    }
}
