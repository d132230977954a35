/*
 * Tests sign-in against a stub identity server. The auth contract's intent carries the sign-in
 * page URI, which the test requests directly without following redirects; it then takes the code
 * from the Location header. The API client exchanges that code for the stub user's identity, and a
 * second exchange of the same code fails with UnknownError.
 */
package app.net.auth

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import app.di.AppComponent
import app.identity2.AuthMode
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.persistence.accounts.Accounts
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.identity.IdentityServer

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    private val server = IdentityServer()
    private val app = RuntimeEnvironment.getApplication() as PostItApplication
    /**
     * The property is set when the component field initialises, before the contract and client
     * providers are read in the tests.
     */
    private val component = (app.generatedComponent() as AppComponent).also {
        System.setProperty(IdentityApiConfig.BASE_URL_PROPERTY, server.baseUrl)
    }

    @After
    fun tearDown() {
        System.clearProperty(IdentityApiConfig.BASE_URL_PROPERTY)
        server.close()
    }

    /** The code the sign-in page gives (for this sign-in's PKCE challenge) becomes the signed-in account. */
    private fun signInCode(): String {
        // The contract takes a Custom Tabs intent paired with LOGIN mode and puts the page URI in
        // the "authUri" extra.
        val start = component.identityAuthContractProvider.get().createIntent(app, CustomTabsIntent.Builder().build() to AuthMode.LOGIN)
        val page = start.getParcelableExtra<Uri>("authUri")!!
        // Redirects are off so the Location header holding the code can be read instead of
        // followed; the path's leading slash is dropped because baseUrl is prepended directly.
        val redirect = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(server.baseUrl + page.encodedPath!!.removePrefix("/") + "?" + page.encodedQuery).build())
            .execute().use { it.header("Location")!! }
        return Uri.parse(redirect).getQueryParameter("code")!!
    }

    @Test
    fun signInCodeGivesTheAccount() {
        val client = component.apiClientProvider.get()
        val code = signInCode()
        val identity = (runBlocking { client.exchangeCode(code) } as Success).value
        assertEquals(Accounts.Identity.User(server.userId, "ada@example.org", "Ada", "Lovelace"), identity.user)
        // The exchanged identity's expiry lies after the current time.
        assertTrue(identity.expiresAt > System.currentTimeMillis())
        // A code is good for one exchange.
        assertTrue((runBlocking { client.exchangeCode(code) } as Failure).error is UnknownError)
    }
}
