package app.navigation

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import com.quaranix.postit.R

/** A link click in a settings text; kind 0 opens the privacy policy in the browser. */
class OpenLinkAction(@JvmField val kind: Int, @JvmField val fragment: Fragment) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.settings_privacyPolicy_url))))
    }
}
