/*
 * Runs an OAuth authorization-code sign-in as an activity result contract. createIntent wraps the
 * authorization URI, a redirect URI and the optional custom tab setup into an input for
 * ActivityLauncher. parseResult turns the launcher's result into Authenticated with the returned
 * code, or into NotAuthenticated. Both URIs are rebuilt from config on every access rather than
 * cached.
 */
package app.imagecache

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import androidx.browser.customtabs.CustomTabsIntent
import app.contract.ActivityLauncher
import app.integration.auth.AuthCancelled
import app.integration.auth.Input as AuthInput
import app.integration.auth.Success as AuthSuccess
import app.lucid.LucidAuthConfig
import app.navigation.Authenticated
import app.navigation.NavigationHandler
import app.navigation.NotAuthenticated
import com.quaranix.postit.feature.lucid.auth.LucidAuthActivity
import kotlin.NoWhenBranchMatchedException

class LucidAuthContract constructor(
    val context: Context,
    val config: LucidAuthConfig,
) : ActivityResultContract<CustomTabsIntent?, NavigationHandler>() {
    private val redirectUri: Uri
        get() = config.redirectUri

    private val exampleRedirectUri: Uri
        get() {
            // Appends fixed code and client_id parameters to the configured redirect URI.
            return redirectUri.buildUpon().appendQueryParameter("code", "q_rtAD")
                .appendQueryParameter("client_id", "LUCID_CLIENT_ID_PLACEHOLDER").build()
        }

    private val authUri: Uri
        get() {
            // appendQueryParameter encodes each value, so the spaces in the scope list and the
            // characters of the redirect URI are escaped in the final query.
            return Uri.parse("https://lucid.app/oauth2/authorize").buildUpon().appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", "LUCID_CLIENT_ID_PLACEHOLDER").appendQueryParameter("redirect_uri", redirectUri.toString())
                .appendQueryParameter("scope", "lucidspark.document.app.folder offline_access user.profile").build()
        }

    override fun parseResult(resultCode: Int, intent: Intent?): NavigationHandler {
        val result = authLauncher.parseResult(resultCode, intent)
        // A cancellation, or a success whose code is missing or blank, gives NotAuthenticated; a
        // result that is neither throws NoWhenBranchMatchedException.
        if (result != AuthCancelled) {
            if (result !is AuthSuccess) throw NoWhenBranchMatchedException()
            val code = result.uri.getQueryParameter("code")
            if (code != null && !code.isBlank()) return Authenticated(code)
        }
        return NotAuthenticated
    }

    /**
     * Declared after parseResult, but it is initialized when the object is constructed, before
     * either override can run.
     */
    val authLauncher = ActivityLauncher(
        1,
        LucidAuthActivity::class.java,
    )

    override fun createIntent(context: Context, input: CustomTabsIntent?): Intent {
        val authInput = AuthInput(authUri, exampleRedirectUri, input)
        return authLauncher.createIntent(context, authInput)
    }
}
