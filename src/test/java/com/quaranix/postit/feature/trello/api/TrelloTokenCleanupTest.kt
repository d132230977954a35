/*
 * Runs DeleteTrelloTokenWorker directly against a local TrelloServer. The API is wired as the app
 * wires it, and the worker gets hand-built WorkerParameters whose input holds the token. doWork
 * runs inside runBlocking. The test expects success, and then expects the server to reject the
 * token.
 */
package com.quaranix.postit.feature.trello.api

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import app.network2.NetworkModule
import info.AppInfo
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.trello.TrelloServer

@RunWith(RobolectricTestRunner::class)
class TrelloTokenCleanupTest {
    private val server = TrelloServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        scope.cancel()
        server.close()
        System.clearProperty(TrelloApiModule.BASE_URL_PROPERTY)
    }

    @Test
    fun unlinkWorkerDeletesTheTokenOnTheServer() = runBlocking {
        // Must still be set when the Retrofit lambda runs; tearDown clears it only after the test.
        System.setProperty(TrelloApiModule.BASE_URL_PROPERTY, server.baseUrl)
        val networkClient = NetworkModule.provideNetworkClient(context, scope)
        val okhttp = NetworkModule.provideOkHttpClient(
            AppInfo(1, "1.0", "test"), networkClient,
            setOf(TrelloApiModule.provideTrelloApiTokenInterceptor(TrelloApiConfig("key")))
        )
        val moshi = TrelloApiModule.provideMoshi()
        // The Retrofit lambda builds a new instance each time it is invoked.
        val api = TrelloApiImpl(networkClient, scope, { TrelloApiModule.provideRetrofit(okhttp, moshi) }, { okhttp }, moshi)
        // Runs each task on the calling thread, so work scheduled through the parameters starts no
        // background threads.
        val direct = Executor { it.run() }
        // Input data holds the token under "token". The progress and foreground updaters return
        // futures that are never completed.
        val parameters = WorkerParameters(
            UUID.randomUUID(), workDataOf("token" to "token"), emptyList(), WorkerParameters.RuntimeExtras(),
            0, 0, direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }
        )

        val result = DeleteTrelloTokenWorker(context, parameters, api).doWork()

        assertEquals(ListenableWorker.Result.success(), result)
        // Checks the server side: the deleted token is refused.
        assertEquals(TrelloApi.Result.ApiError.InvalidToken, api.getMember("token"))
    }
}
