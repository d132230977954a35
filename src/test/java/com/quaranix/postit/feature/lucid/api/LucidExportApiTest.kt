/*
 * Runs the Lucid Retrofit API against LucidServer from start to finish. An auth code is exchanged
 * for tokens, the profile is read, and a board file is uploaded as a multipart form; the document
 * the server stored is then checked. A second test revokes a token and expects its refresh to
 * fail. Each API instance comes from LucidApiModule.provideLucidApi, and tearDown closes the
 * server and clears the base URL property.
 */
package com.quaranix.postit.feature.lucid.api

import android.net.Uri
import app.lucid.LucidAuthConfig
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.lucid.LucidServer

@RunWith(RobolectricTestRunner::class)
class LucidExportApiTest {
    private val server = LucidServer()

    private fun api(): LucidApi {
        // Set before the module is called, so the API is built against this test's server.
        System.setProperty(LucidApiModule.BASE_URL_PROPERTY, server.baseUrl)
        return LucidApiModule.provideLucidApi(OkHttpClient(), LucidAuthConfig(Uri.parse("postit://lucid/redirect")))
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(LucidApiModule.BASE_URL_PROPERTY)
    }

    @Test
    fun linkedAccountImportsBoardDocument() = runBlocking {
        val api = api()
        // This client has no interceptor, so these calls carry no bearer header.
        val token = api.exchangeAuthCode("code").body()!!
        val user = api.fetchUserProfile(token.accessToken).body()!!
        assertEquals(LucidServer.ACCOUNT_ID, user.accountId)
        // The test only checks that the stored file equals these bytes exactly.
        val file = byteArrayOf(80, 75, 3, 4, 0, -1)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "board.lucid", file.toRequestBody("x-application/vnd.lucid.standardImport".toMediaType()))
            .addFormDataPart("title", "Retro")
            .addFormDataPart("product", "lucidspark")
            .build()
        // The API host takes the bearer token from LucidInterceptor; here it is added by hand.
        val authed = LucidApiModule.provideLucidApi(
            OkHttpClient.Builder().addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer ${token.accessToken}").build())
            }.build(),
            LucidAuthConfig(Uri.parse("postit://lucid/redirect"))
        )
        val document = authed.uploadDocument(body).body()!!

        // single() also fails the test if the upload stored no document or more than one.
        val stored = server.documents.single()
        // Comparing the three values as one list reports them together when any differs.
        assertEquals(listOf(stored.id, "Retro", "lucidspark"), listOf(document.documentId, document.title, document.product))
        assertArrayEquals(file, stored.file)
    }

    @Test
    fun revokedTokenCannotBeRefreshed() = runBlocking {
        val api = api()
        val token = api.exchangeAuthCode("code").body()!!
        // The refresh token is what gets revoked, and that same token must then be refused.
        api.revokeAccessToken(token.refreshToken)
        assertFalse(api.refreshAccessToken(token.refreshToken).isSuccessful)
    }
}
