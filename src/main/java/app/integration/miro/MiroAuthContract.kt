/*
 * Turns a request for Miro sign-in into an intent for MiroAuthActivity, and turns that activity's
 * result into an authenticated or unauthenticated outcome. createIntent builds the authorization
 * and sample redirect URIs from the API config. It hands them, with the optional Custom Tabs
 * intent, to a launcher, and parseResult reads the launcher's answer back through the same
 * launcher.
 */
package app.integration.miro

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.browser.customtabs.CustomTabsIntent
import app.integration.auth.AuthCancelled
import app.integration.auth.Input
import app.integration.auth.Success
import com.quaranix.postit.feature.miro.api.MiroApiConfig
import com.quaranix.postit.feature.miro.auth.MiroAuthActivity
import app.contract.ActivityLauncher
import app.navigation.NavigationHandler as AuthNavResult
import app.navigation.Authenticated
import app.navigation.NotAuthenticated

class MiroAuthContract(
    private val context: Context?,
    private val config: MiroApiConfig,
) : ActivityResultContract<CustomTabsIntent?, AuthNavResult>()
{
    private val authLauncher = ActivityLauncher(1, MiroAuthActivity::class.java)

    override fun createIntent(context: Context, input: CustomTabsIntent?): Intent
    {
        val teamId = "TEAM_ID_PLACEHOLDER"
        // The authorization URI asks for an authorization code for this client and redirect URI.
        val authInput = Input(
            authUri = config.authUri.buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", config.clientId)
                .appendQueryParameter("redirect_uri", config.redirectUri.toString())
                .build(),
            exampleRedirectUri = config.redirectUri.buildUpon()
                .appendQueryParameter("code", "q_rtAD")
                .appendQueryParameter("client_id", config.clientId)
                .appendQueryParameter("team_id", teamId)
                .build(),
            input,
        )
        return authLauncher.createIntent(context, authInput)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): AuthNavResult
    {
        // Only a Success whose redirect carries a non-blank code becomes Authenticated. For
        // example, a redirect ending in ?code=abc gives Authenticated("abc"), while a missing or
        // empty code gives NotAuthenticated.
        return when (val result = authLauncher.parseResult(resultCode, intent))
        {
            AuthCancelled -> NotAuthenticated
            is Success -> result.uri
                .getQueryParameter("code")
                ?.takeUnless { it.isBlank() }
                ?.let(::Authenticated) ?: NotAuthenticated
            // The launcher answers only these two.
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
