/*
 * Runs TrelloApiImpl against a local TrelloServer, built from the same module providers the app
 * uses. A system property points Retrofit at the server. The tests check what the server stores
 * for a board, list, card and attachment, how it maps server refusals to results, and which base
 * URL applies when the property is unset. Each test builds its own API. tearDown cancels the
 * scope, closes the server and clears the property.
 */
package com.quaranix.postit.feature.trello.api

import android.content.Context
import app.network2.NetworkModule
import com.squareup.moshi.Moshi
import info.AppInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.trello.TrelloServer

@RunWith(RobolectricTestRunner::class)
class TrelloExportApiTest {
    private val server = TrelloServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The property is set before provideRetrofit runs, since the last test shows Retrofit falls
     * back to the live URL without it.
     */
    private fun api(): TrelloApi {
        System.setProperty(TrelloApiModule.BASE_URL_PROPERTY, server.baseUrl)
        // One network client serves both the OkHttp client and TrelloApiImpl.
        val networkClient = NetworkModule.provideNetworkClient(context, scope)
        val okhttp = NetworkModule.provideOkHttpClient(
            AppInfo(1, "1.0", "test"), networkClient,
            setOf(TrelloApiModule.provideTrelloApiTokenInterceptor(TrelloApiConfig("key")))
        )
        val moshi: Moshi = TrelloApiModule.provideMoshi()
        val retrofit = TrelloApiModule.provideRetrofit(okhttp, moshi)
        // The lambdas hand back the same Retrofit and OkHttp instances on every call.
        return TrelloApiImpl(networkClient, scope, { retrofit }, { okhttp }, moshi)
    }

    @After
    fun tearDown() {
        scope.cancel()
        server.close()
        System.clearProperty(TrelloApiModule.BASE_URL_PROPERTY)
    }

    /**
     * Casts to Success, so any error result fails the test with a ClassCastException.
     */
    private fun <R> TrelloApi.Result<R, *>.body() = (this as TrelloApi.Result.Success<R>).body

    @Test
    fun boardExportedToWorkspaceHoldsListCardAndAttachment() = runBlocking {
        val api = api()
        val member = api.getMember("token").body()
        // single() also asserts that the stub member belongs to exactly one workspace.
        val workspace = member.organizations.single()
        val board = api.createBoard("token", "Retro", workspace.id, TrelloApi.BoardVisibility.ORGANIZATION, "From Post-it").body()
        val list = api.createList("token", board.id, "Ideas", "1").body()
        val card = api.createCard("token", list.id, "Ship it", "Ship it\nsoon", "1").body()
        val jpeg = byteArrayOf(1, 2, 3)
        api.createAttachment("token", card.id, "Note.jpg", jpeg.toRequestBody("image/jpeg".toMediaType())).body()

        val stored = server.boards.single()
        // ORGANIZATION visibility reaches the server as permission level "org".
        assertEquals(listOf("Retro", TrelloServer.ORGANIZATION_ID, "org"), listOf(stored.name, stored.organizationId, stored.permissionLevel))
        val storedCard = stored.lists.single { it.name == "Ideas" }.cards.single()
        assertEquals("Ship it\nsoon", storedCard.desc)
        assertEquals("image/jpeg", storedCard.attachments.single().mimeType)
        // The bytes arrive unchanged.
        assertArrayEquals(jpeg, storedCard.attachments.single().bytes)
    }

    /** A body with no media type of its own is sent with the type passed beside it. */
    @Test
    fun attachmentTakesTheGivenTypeWhereItsBodyHasNone() = runBlocking {
        val api = api()
        val board = api.createBoard("token", "Retro", TrelloServer.ORGANIZATION_ID, TrelloApi.BoardVisibility.ORGANIZATION, "").body()
        val card = api.createCard("token", api.createList("token", board.id, "Ideas", "1").body().id, "Ship it", null, "1").body()
        // toRequestBody() with no argument leaves the content type null, so the separate type
        // argument has to supply "image/jpeg".
        api.createAttachment("token", card.id, "Note.jpg", byteArrayOf(1, 2, 3).toRequestBody(), "image/jpeg".toMediaType()).body()

        val storedCard = server.boards.single().lists.single { it.name == "Ideas" }.cards.single()
        assertEquals("image/jpeg", storedCard.attachments.single().mimeType)
    }

    @Test
    fun deletedTokenAndOtherWorkspaceAreTold() = runBlocking {
        val api = api()
        val other = api.createBoard("token", "Retro", "elsewhere", TrelloApi.BoardVisibility.PRIVATE, "")
        // An unknown workspace id comes back as UnauthorizedOrganization, wrapped in
        // ApiError.Other.
        assertEquals(TrelloApi.Result.ApiError.Other(TrelloApi.Board.Error.UnauthorizedOrganization), other)
        api.deleteToken("token").body()
        // Once the token is deleted, the same token is answered with InvalidToken.
        assertEquals(TrelloApi.Result.ApiError.InvalidToken, api.getMember("token"))
    }

    /** Without the setting, the app talks to the live Trello API over HTTPS. */
    @Test
    fun withoutTheSettingTheApiIsTrellos() {
        // Nothing here sets the property, and tearDown clears it after each test.
        val retrofit = TrelloApiModule.provideRetrofit(OkHttpClient(), TrelloApiModule.provideMoshi())

        assertEquals("https://api.trello.com/1/", retrofit.baseUrl().toString())
    }
}
