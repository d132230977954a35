/*
 * Runs MiroApiImpl, assembled from NetworkModule and MiroApiModule parts, against MiroServer. A
 * board and a sticker widget are created and checked on the server. Requests over the server's
 * credit limit must wait rather than fail, and a revoked token must come back as InvalidToken.
 * Every call goes through onMain, which drives Robolectric's main looper while the call runs on
 * the IO scope. tearDown cancels that scope, closes the current server and clears the base URL
 * property.
 */
package com.quaranix.postit.feature.miro.api

import android.content.Context
import android.net.Uri
import android.os.Looper
import app.network2.NetworkModule
import app.result.ApiResult
import app.result.ApiSuccess
import app.result.ErrorResult
import info.AppInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.miro.MiroServer

@RunWith(RobolectricTestRunner::class)
class MiroExportApiTest {
    /**
     * A var so the rate-limit test can swap in a server with its own limits; tearDown closes
     * whichever one is current.
     */
    private var server = MiroServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun api(): MiroApi {
        // Set before the modules are called, so the API is built against the current server.
        System.setProperty(MiroApiModule.BASE_URL_PROPERTY, server.baseUrl)
        val networkClient = NetworkModule.provideNetworkClient(context, scope)
        val okhttp = NetworkModule.provideOkHttpClient(AppInfo(1, "1.0", "test"), networkClient, emptySet())
        val moshi = MiroApiModule.provideMoshi()
        val retrofit = MiroApiModule.provideRetrofit(okhttp, moshi)
        val config = MiroApiConfig("client", "secret", Uri.parse("https://auth.invalid/"), Uri.parse("postit://miro"))
        // Moshi, Retrofit and the throttle are handed over as lambdas around the ones built here,
        // and all share the one scope.
        return MiroApiImpl(networkClient, config, scope, { moshi }, { retrofit }, { MiroRequestThrottle(scope) })
    }

    /** The throttle runs on the main thread: idle the main looper until the call is done. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> onMain(block: suspend () -> ApiResult<T>): ApiResult<T> {
        // The call runs on the IO scope while this thread, Robolectric's main thread, idles the
        // main looper every 5 ms. Without the idling, work posted to the main looper would never
        // run, and this loop would not end.
        val result = scope.async { block() }
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // getCompleted is the experimental API that the opt-in covers; it is reached only after
        // the call has completed.
        return result.getCompleted()
    }

    /**
     * Any non-success result throws a ClassCastException here, which fails the test.
     */
    private fun <T> ApiResult<T>.value() = (this as ApiSuccess<T>).value

    @After
    fun tearDown() {
        scope.cancel()
        server.close()
        System.clearProperty(MiroApiModule.BASE_URL_PROPERTY)
    }

    @Test
    fun boardExportedWithStickerWidget() {
        val api = api()
        val token = onMain { api.createAccessToken("code") }.value().accessToken
        val board = onMain { api.createBoard(token, MiroRequests.CreateBoard("Retro", "From Post-it")) }.value()
        onMain {
            api.createWidget(token, board.id, MiroRequests.CreateWidget.Sticker(
                "Ship it", x = 10, y = 20,
                style = MiroRequests.CreateWidget.Sticker.Style(backgroundColor = MiroRequests.BackgroundColor.Yellow)
            ))
        }.value()

        val stored = server.boards.single()
        assertEquals(listOf("Retro", "From Post-it"), listOf(stored.name, stored.description))
        val widget = stored.widgets.single()
        // The server stores the widget as a map, and Yellow must arrive there as its colour
        // constant.
        assertEquals(listOf("sticker", "Ship it", "#fff9b1"), listOf(widget["type"], widget["text"], (widget["style"] as Map<*, *>)["backgroundColor"]))
    }

    @Test
    fun requestsOverTheRateLimitWaitForTheReset() {
        // The default server is closed first because the new one replaces it, and tearDown closes
        // only the current one.
        server.close()
        // 600 credits every 2 seconds: a board (500) and a widget (100) use them up.
        server = MiroServer(creditsPerMinute = 600, windowSeconds = 2)
        val api = api()
        val token = onMain { api.createAccessToken("code") }.value().accessToken
        val board = onMain { api.createBoard(token, MiroRequests.CreateBoard("Retro", null)) }.value()
        fun sticker(text: String) = MiroRequests.CreateWidget.Sticker(text, x = 0, y = 0,
            style = MiroRequests.CreateWidget.Sticker.Style(backgroundColor = MiroRequests.BackgroundColor.Yellow))
        onMain { api.createWidget(token, board.id, sticker("one")) }.value()

        // The next widget is held back until the server's reset instead of getting a 429.
        val start = System.currentTimeMillis()
        onMain { api.createWidget(token, board.id, sticker("two")) }.value()
        // Only a wait of at least 500 ms is required, a quarter of the 2-second window.
        assertTrue(System.currentTimeMillis() - start >= 500)
        // Both widgets are stored in order: the second was held back, not dropped.
        assertEquals(listOf("one", "two"), server.boards.single().widgets.map { it["text"] })
    }

    @Test
    fun revokedTokenIsInvalid() {
        val api = api()
        val token = onMain { api.createAccessToken("code") }.value().accessToken
        onMain { api.revokeAccessToken(token) }.value()
        // The revoked token must come back as an ErrorResult carrying MiroApiError.InvalidToken.
        assertEquals(ErrorResult(MiroApiError.InvalidToken), onMain { api.getCurrentUser(token) })
    }
}
