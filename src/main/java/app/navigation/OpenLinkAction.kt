package app.navigation

import android.content.ActivityNotFoundException
import android.net.Uri
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import app.content.ErrorReporter
import com.quaranix.postit.R

/** A link click in a settings text; kind 0 opens the privacy policy in a custom tab. */
class OpenLinkAction(@JvmField val kind: Int, @JvmField val fragment: Fragment) : (View) -> Unit {
    override fun invoke(view: View) {
        // A missing browser is reported rather than thrown, so tapping the link never crashes the screen.
        try {
            view.context.startActivity(CustomTabsIntent.Builder().build().intent.setData(Uri.parse(fragment.getString(R.string.settings_privacyPolicy_url))), null)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.report(e)
        }
    }
}
