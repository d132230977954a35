/*
 * Turns a custom tab intent and an AuthMode into an intent that opens the portal's login or
 * sign-up page, and turns the returned callback into an AuthResult. createIntent builds a PKCE
 * verifier and challenge, stores the verifier in ContactIntentFactory, and nests the authorize
 * callback path, with state and challenge, inside the portal URL as returnUrl. parseResult accepts
 * a code only when the callback's state equals this instance's state, so the instance that created
 * the intent must also parse its result.
 */
package app.identity2

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri

import androidx.activity.result.contract.ActivityResultContract

import androidx.browser.customtabs.CustomTabsIntent
import com.quaranix.postit.feature.identity.IdentityAuthActivity

import app.integration.auth.AuthCancelled
import app.integration.auth.Input as AuthInput
import app.integration.auth.Success as AuthSuccess
import app.contract.ActivityLauncher
import app.session.ContactIntentFactory

import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID

class IdentityAuthContract(val context: Context) : ActivityResultContract<Pair<CustomTabsIntent, AuthMode>, AuthResult>() {
    val authLauncher = ActivityLauncher(1, IdentityAuthActivity::class.java)
    /**
     * Generated once per contract instance and reused for every intent it creates.
     */
    val state = UUID.randomUUID().toString()

    val signInTabBuilder: CustomTabsIntent.Builder
        get() {
            return CustomTabsIntent.Builder()
        }

    override fun createIntent(context: Context, input: Pair<CustomTabsIntent, AuthMode>): Intent {
        // Relative path plus query, with no scheme or authority; only its encoded path and query
        // are copied into returnUrl below.
        val redirectPath = Uri.Builder()
            .appendPath("connect")
            .appendPath("authorize")
            .appendPath("callback")
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", "YOUR_CLIENT_ID")
            .appendQueryParameter("state", state)
            .appendQueryParameter("scope", "openid postit.datasync.api IdentityServerApi postitapi offline_access")
            .appendQueryParameter("redirect_uri", "https://notes-portal.example/auth/identityserver")

        // PKCE flow: code verifier and its SHA-256 challenge
        val random = SecureRandom()
        // 32 random bytes encode to a 43-character unpadded base64url verifier, inside the 43 to
        // 128 characters PKCE allows.
        val verifierBytes = ByteArray(32)
        random.nextBytes(verifierBytes)
        val codeVerifier = Base64.getUrlEncoder().withoutPadding().encodeToString(verifierBytes)
        val asciiBytes = codeVerifier.toByteArray(Charset.forName("US-ASCII"))
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(asciiBytes, 0, asciiBytes.size)
        // The challenge is the base64url SHA-256 of the verifier's ASCII bytes: 32 digest bytes,
        // again 43 characters without padding.
        val codeChallenge = Base64.getUrlEncoder().withoutPadding().encodeToString(digest.digest())
        // Each call overwrites this shared field, so only the verifier of the most recently built
        // intent is kept.
        ContactIntentFactory.codeVerifier = codeVerifier


        val redirectUri = redirectPath
            .appendQueryParameter("code_challenge", codeChallenge)
            .appendQueryParameter("code_challenge_method", "S256")
            .build()

        val uri = Uri.Builder()
            .scheme("https")
            .authority("notes-portal.example")
            .appendPath("auth")
            .run {
                // The mode picks the last path segment, e.g. LOGIN gives /auth/loginProviders.
                when(input.second){
                    AuthMode.LOGIN -> appendPath("loginProviders")
                    AuthMode.SIGNUP -> appendPath("registerProviders")
                }
            }
            .appendQueryParameter("theme", if ((context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                "dark"
            } else {
                "light"
            })
            .appendQueryParameter("returnUrl", redirectUri.encodedPath + '?' + redirectUri.encodedQuery)
            .build()

        // Same URL as the redirect_uri in the callback query; passed along with the portal URI and
        // the custom tab intent.
        val callbackUri = Uri.parse("https://notes-portal.example/auth/identityserver")

        val authInput = AuthInput(uri, callbackUri, input.first)
        return authLauncher.buildAuthIntent(context, authInput)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): AuthResult {
        // Any result other than AuthCancelled is treated as a success carrying the callback URI.
        return when (val result = ActivityLauncher.parseActivityResult(resultCode, intent)) {
            AuthCancelled -> {
                Cancelled
            }
            else -> {
                val uri = (result as AuthSuccess).uri
                // A missing state parameter returns null and so fails this check, just like a
                // differing one.
                if (uri.getQueryParameter("state") == state) {
                    // A blank code counts as missing, because takeIf turns it into null.
                    val authCode = uri.getQueryParameter("code")?.takeIf { it.isNotBlank() }
                    if (authCode != null) {
                        Authenticated(authCode)

                    } else {
                        Error(IllegalStateException("Missing code"))
                    }
                } else {
                    Error(IllegalStateException("State mismatch"))
                }
            }
        }
    }
}
