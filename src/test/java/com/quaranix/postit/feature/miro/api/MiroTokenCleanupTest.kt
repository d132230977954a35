/*
 * Checks how DeleteMiroTokenWorker, built by the app's WorkerFactory, answers a revocation that
 * cannot reach Miro. It runs the worker as WorkManager would, at chosen attempt counts, and
 * compares the results. tearDown clears the base URL property, and no server is left running.
 */
package com.quaranix.postit.feature.miro.api

import android.os.Looper
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import app.di.AppComponent
import com.quaranix.postit.PostItApplication
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.miro.MiroServer

@RunWith(RobolectricTestRunner::class)
class MiroTokenCleanupTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent

    @After
    fun tearDown() {
        System.clearProperty(MiroApiModule.BASE_URL_PROPERTY)
    }

    /** The Miro token worker, from the app's factory, retries a revocation that could not reach Miro until its fifth retry fails. */
    @Test
    fun unreachableRevocationIsRetriedUntilTheFifthAttempt() {
        // The server is started only to get a URL and is closed at once, so the worker's
        // revocation goes to an address nothing answers.
        MiroServer().also { System.setProperty(MiroApiModule.BASE_URL_PROPERTY, it.baseUrl) }.close()

        // Attempts 0 and 4 give retry and attempt 5 gives failure, which pins the give-up point
        // between 4 and 5.
        assertEquals(listOf(Result.retry(), Result.retry(), Result.failure()), listOf(0, 4, 5).map { revoke(it) })
    }

    /** The worker as WorkManager gets it on its [attempt]th run, run; the Miro throttle runs on the main thread. */
    private fun revoke(attempt: Int): Result {
        val direct = Executor { it.run() }
        // attempt is passed as the run attempt count. The input carries the token to revoke, and
        // the two updaters return futures that are never completed.
        val parameters = WorkerParameters(
            UUID.randomUUID(), workDataOf("token" to "token"), emptyList(), WorkerParameters.RuntimeExtras(), attempt, 0,
            direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }
        )
        // A fresh worker is made for each attempt from the app's factory, with its injected
        // dependencies.
        val worker = component.workerFactoryProvider.get().createWorker(app, DeleteMiroTokenWorker::class.java.name, parameters) as DeleteMiroTokenWorker
        // doWork runs on the IO dispatcher while this thread idles the main looper every 5 ms, so
        // the throttle's main-thread work can run.
        val result = CoroutineScope(Dispatchers.IO).async { worker.doWork() }
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // getCompleted is experimental, and it is called only after the loop has seen the result
        // complete.
        @Suppress("OPT_IN_USAGE")
        return result.getCompleted()
    }
}
