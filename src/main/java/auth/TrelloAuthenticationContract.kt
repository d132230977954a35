/*
 * Builds Trello's authorize URL for this app and hands it, with a sample of the expected redirect
 * and the optional Custom Tabs intent, to an ActivityLauncher that starts TrelloAuthActivity. The
 * same launcher decodes the activity's result in parseResult, which then pulls the token out of
 * the redirect's fragment. That launcher is the only state, and both directions use it, so what
 * createIntent packs is what parseResult reads back.
 */
package auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import androidx.browser.customtabs.CustomTabsIntent
import app.contract.ActivityLauncher
import app.integration.auth.AuthCancelled
import app.integration.auth.Input as AuthInput
import app.integration.auth.Success as AuthSuccess
import app.navigation.Authenticated2
import app.navigation.BaseAuthResult
import app.navigation.Cancelled
import com.quaranix.postit.feature.trello.TrelloAuthActivity
import com.quaranix.postit.feature.trello.api.TrelloApiConfig

/**
 * Starts Trello's sign-in (its authorize page, which hands the token back in the redirect's
 * fragment) through TrelloAuthActivity, and answers Authenticated2 with the token, or Cancelled.
 */
class TrelloAuthenticationContract(
    private val config: TrelloApiConfig,
    private val redirectUri: Uri,
) : ActivityResultContract<CustomTabsIntent?, BaseAuthResult>() {

    /**
     * One launcher serves both directions, so the result is decoded the way the request was
     * encoded.
     */
    private val authLauncher = ActivityLauncher(1, TrelloAuthActivity::class.java)

    override fun createIntent(context: Context, input: CustomTabsIntent?): Intent {
        // The consent page shows the app's own label as the name, and the never-expiring token
        // comes back in the fragment of redirectUri.
        val authUri = Uri.parse("https://trello.com/1/authorize").buildUpon()
            .appendQueryParameter("expiration", "never")
            .appendQueryParameter("name", context.applicationInfo.loadLabel(context.packageManager).toString())
            .appendQueryParameter("scope", "read,write")
            .appendQueryParameter("response_type", "token")
            .appendQueryParameter("callback_method", "fragment")
            .appendQueryParameter("key", config.key)
            .appendQueryParameter("return_url", redirectUri.toString())
            .build()
        // The shape of the redirect; it is never opened.
        val exampleRedirectUri = redirectUri.buildUpon().fragment("token=TOKEN_PLACEHOLDER").build()
        return authLauncher.createIntent(context, AuthInput(authUri, exampleRedirectUri, input))
    }

    /**
     * Takes the first fragment part that starts with token= and has a non-blank rest. removePrefix
     * returns a part unchanged when the prefix is missing, and the != check catches that case. For
     * example, token=abc&state=1 gives Authenticated2 of abc, while token= alone or no fragment at
     * all gives Cancelled.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): BaseAuthResult =
        when (val result = authLauncher.parseResult(resultCode, intent)) {
            // A redirect without a token counts as cancelled.
            AuthCancelled -> Cancelled
            is AuthSuccess -> result.uri.fragment
                ?.split('&')
                ?.firstNotNullOfOrNull { it.removePrefix("token=").takeIf { token -> token != it && token.isNotBlank() } }
                ?.let(::Authenticated2) ?: Cancelled
            else -> throw NoWhenBranchMatchedException()
        }
}
