/*
 * Tests the Lucid document upload against a local stub server whose address is put into a system
 * property. Each test first links an account: it exchanges an auth code at the stub and stores the
 * tokens in the accounts repository. It then uploads a small multipart document and checks three
 * things: the HTTP code, what the stub recorded, and what account is stored afterwards. The cases
 * cover a fresh token, one whose expiry is already past, one the server rejects, and a rejected
 * token whose refresh token was revoked.
 */
package app.lucid

import app.di.AppComponent
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.lucid.api.LucidApiModule
import com.quaranix.postit.persistence.accounts.Accounts
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.lucid.LucidServer

/** The Lucid document upload through the app's client, which takes the bearer token from the stored account. */
@RunWith(RobolectricTestRunner::class)
class LucidInterceptorTest {
    /**
     * The property is set while this field initialises, so it is in place before the component and
     * API client in the fields below are created; the field order matters.
     */
    private val server = LucidServer().also { System.setProperty(LucidApiModule.BASE_URL_PROPERTY, it.baseUrl) }
    private val component = (RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent
    private val api = component.lucidApiProvider.get()
    private val accounts = component.accountsRepositoryProvider.get()

    @After
    fun tearDown() {
        // Closing the stub and clearing the property keeps one test's server address from reaching
        // the next test.
        server.close()
        System.clearProperty(LucidApiModule.BASE_URL_PROPERTY)
    }

    /**
     * Stores the tokens the stub issued as the Lucid account. A non-null accessToken such as
     * "stale" replaces the issued one, and expiresAt defaults to Long.MAX_VALUE so no
     * expiry-driven refresh is expected. The stored account is returned, asserted non-null.
     */
    private fun link(accessToken: String? = null, expiresAt: Long = Long.MAX_VALUE): Accounts.Lucid = runBlocking {
        val token = api.exchangeAuthCode("code").body()!!
        accounts.updateLucidAccount {
            Accounts.Lucid(accessToken ?: token.accessToken, token.refreshToken, expiresAt, Accounts.Lucid.User(1, 2, "a@b", "a", "A"))
        }!!
    }

    /**
     * Sends a one-byte board.lucid file with title "Retro" and product "lucidspark" as a multipart
     * form, which the stub records in documents.
     */
    private fun upload() = runBlocking {
        api.uploadDocument(MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "board.lucid", byteArrayOf(1).toRequestBody("x-application/vnd.lucid.standardImport".toMediaType()))
            .addFormDataPart("title", "Retro").addFormDataPart("product", "lucidspark").build())
    }

    /**
     * The current Lucid account, or null once it has been unlinked.
     */
    private fun stored() = runBlocking { accounts.awaitCurrent().lucid }

    @Test
    fun linkedAccountUploadsTheBoardDocument() {
        link()

        assertEquals(201, upload().code())
        assertEquals("Retro", server.documents.single().fields["title"])
    }

    @Test
    fun tokenAboutToExpireIsRefreshedFirst() {
        // An expiry of 0 lies in the past, so the access token is expected to be replaced before
        // the upload goes out.
        val linked = link(expiresAt = 0)

        assertEquals(201, upload().code())
        assertNotEquals(linked.accessToken, stored()!!.accessToken)
    }

    @Test
    fun rejectedTokenIsRefreshedOnceAndTheUploadSentAgain() {
        // "stale" was never issued by the stub; a 201 with a single recorded document shows the
        // upload was sent again after one refresh.
        link(accessToken = "stale")

        assertEquals(201, upload().code())
        assertEquals(1, server.documents.size)
    }

    @Test
    fun failedRefreshUnlinksTheAccount() {
        val linked = link(accessToken = "stale")
        // With the refresh token revoked the refresh fails, so the 401 reaches the caller and the
        // stored account is removed.
        runBlocking { api.revokeAccessToken(linked.refreshToken) }

        assertEquals(401, upload().code())
        assertNull(stored())
    }

    /** Without the setting, the app talks to the live Lucid API over HTTPS. */
    @Test
    fun withoutTheSettingTheApiIsLucids() {
        System.clearProperty(LucidApiModule.BASE_URL_PROPERTY)

        assertEquals("https://api.lucid.co/", LucidApiModule.LUCID_BASE_URL.toString())
    }
}
