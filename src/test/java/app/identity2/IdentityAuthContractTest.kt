package app.identity2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import app.di.AppComponent
import app.integration.auth.Success
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.identity.IdentityAuthActivity
import com.quaranix.postit.feature.identity.IdentityAuthRedirectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IdentityAuthContractTest {

    private val app = RuntimeEnvironment.getApplication() as PostItApplication
    private val contract = (app.generatedComponent() as AppComponent).identityAuthContractProvider.get()

    /** Sign in (J19): the sign-in page opens in the browser, and its redirect back brings the authorization code. */
    @Test
    fun signInRedirectBringsTheCode() {
        val controller = Robolectric.buildActivity(IdentityAuthActivity::class.java,
            contract.createIntent(app, CustomTabsIntent.Builder().build() to AuthMode.SIGNUP)).setup()
        val page = shadowOf(controller.get()).nextStartedActivity.data!!
        assertEquals("/auth/registerProviders", page.path)
        val state = Uri.parse("https://notes-portal.example" + page.getQueryParameter("returnUrl")).getQueryParameter("state")

        val redirect = Robolectric.buildActivity(IdentityAuthRedirectActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://notes-portal.example/auth/identityserver?code=c0de&state=$state"))).create().get()
        controller.pause().newIntent(shadowOf(redirect).nextStartedActivity).resume()

        val activity = shadowOf(controller.get())
        assertTrue(controller.get().isFinishing)
        assertEquals(Authenticated("c0de"), contract.parseResult(activity.resultCode, activity.resultIntent))
    }

    /** A redirect carrying another sign-in's state is refused; leaving the page cancels. */
    @Test
    fun foreignStateIsAnErrorAndBackingOutCancels() {
        val foreign = Intent().putExtra("result", Success(Uri.parse("https://notes-portal.example/auth/identityserver?code=c0de&state=other")))
        assertEquals("State mismatch", (contract.parseResult(Activity.RESULT_OK, foreign) as Error).error.message)
        assertEquals(Cancelled, contract.parseResult(Activity.RESULT_CANCELED, null))
    }
}
