/*
 * Checks the identity sign-in contract: the intent it builds and how it judges the result that
 * comes back. The first test drives createIntent and parseResult directly. The second runs the
 * real flow: IdentityAuthActivity opens the sign-in page, the redirect activity forwards the
 * browser's redirect to it, and the finished activity's result goes back through the same
 * contract, whose state must match.
 */
package app.identity2

import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.identity.IdentityAuthRedirectActivity
import app.di.AppComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import app.integration.auth.Success
import com.quaranix.postit.feature.identity.IdentityAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IdentityAuthContractTest {

    /**
     * The sign-in page is opened through IdentityAuthActivity with this contract's state; its
     * redirect counts only with that state and a code.
     */
    @Test
    fun redirectIsAcceptedOnlyWithTheContractsState() {
        val context = RuntimeEnvironment.getApplication()
        val contract = IdentityAuthContract(context)
        // SIGNUP selects the register page. The login test below expects loginProviders for LOGIN.
        val intent = contract.createIntent(context, CustomTabsIntent.Builder().build() to AuthMode.SIGNUP)
        assertEquals(IdentityAuthActivity::class.java.name, intent.component?.className)
        val authUri = intent.getParcelableExtra<Uri>("authUri")!!
        assertEquals("/auth/registerProviders", authUri.path)
        assertTrue(authUri.getQueryParameter("returnUrl")!!.contains("state=${contract.state}"))

        // Builds a successful activity result that carries the redirect URI with the given query,
        // in the form the redirect would deliver it.
        fun redirect(query: String) = contract.parseResult(Activity.RESULT_OK,
            Intent().putExtra("result", Success(Uri.parse("https://notes-portal.example/auth/identityserver?$query"))))
        assertEquals(Authenticated("abc"), redirect("state=${contract.state}&code=abc"))
        // A wrong state fails even with a code present, and a matching state with an empty code
        // fails too.
        assertEquals("State mismatch", ((redirect("state=other&code=abc") as Error).error.message))
        assertEquals("Missing code", ((redirect("state=${contract.state}&code=") as Error).error.message))
        assertEquals(Cancelled, contract.parseResult(Activity.RESULT_CANCELED, null))
    }

    /** Sign in: the sign-in page opens in the browser, and its redirect back brings the authorization code. */
    @Test
    fun signInRedirectBringsTheCode() {
        val app = RuntimeEnvironment.getApplication() as PostItApplication
        // Takes the contract from the component, so the same instance, and with it the same state,
        // builds the intent and parses the result.
        val contract = (app.generatedComponent() as AppComponent).identityAuthContractProvider.get()
        val controller = Robolectric.buildActivity(IdentityAuthActivity::class.java,
            contract.createIntent(app, CustomTabsIntent.Builder().build() to AuthMode.LOGIN)).setup()
        val page = shadowOf(controller.get()).nextStartedActivity.data!!
        assertEquals("/auth/loginProviders", page.path)

        val redirect = Robolectric.buildActivity(IdentityAuthRedirectActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://notes-portal.example/auth/identityserver?code=c0de&state=${contract.state}"))).create().get()
        // The activity is paused first, as it is while the browser is in front. It then gets the
        // redirect activity's forwarded intent and resumes, which finishes it with the result.
        controller.pause().newIntent(shadowOf(redirect).nextStartedActivity).resume()

        val activity = shadowOf(controller.get())
        assertTrue(controller.get().isFinishing)
        assertEquals(Authenticated("c0de"), contract.parseResult(activity.resultCode, activity.resultIntent))
    }
}
