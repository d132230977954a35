package com.quaranix.postit.persistence.work

import androidx.work.ListenableWorker.Result
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import app.cash.sqldelight.db.QueryResult
import app.di.AppComponent
import app.geo.FolderId
import java.time.Instant
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.welcomeBoard
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CreatePlacemarkWorkerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val component = (context as PostItApplication).generatedComponent() as AppComponent

    private fun parameters(vararg data: Pair<String, Any>): WorkerParameters {
        val direct = Executor { it.run() }
        return WorkerParameters(UUID.randomUUID(), workDataOf(*data), emptyList(), WorkerParameters.RuntimeExtras(),
            0, 0, direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
    }

    /** B2: the app's worker factory builds the worker; through the board queue it stores a capture's position as its placemark. */
    @Test
    fun capturePositionBecomesItsPlacemark() = runBlocking {
        val capture = FolderId(UUID.randomUUID())
        component.databaseProvider.get().captureQueries.insertCapture(capture, null, Instant.ofEpochMilli(7), 4, 3, 0.0, "r1", "{}", component.welcomeBoard().uuid)
        val worker = component.workerFactoryProvider.get().createWorker(context, CreatePlacemarkWorker::class.java.name,
            parameters("captureUuid" to capture.toString(), "latitude" to 44.9, "longitude" to -93.1))!!
        assertEquals(Result.success(), (worker as CreatePlacemarkWorker).doWork())

        val position = component.databaseProvider.get().captureQueries.database.executeQuery(null,
            "SELECT latitude, longitude FROM placemark WHERE captureUuid = ?",
            { cursor -> cursor.next(); QueryResult.Value(cursor.getDouble(0) to cursor.getDouble(1)) }, 1) { bindString(0, capture.toString()) }.value
        assertEquals(44.9 to -93.1, position)
    }

    /** Without a position there is nothing to store: the work fails rather than retrying. */
    @Test
    fun missingPositionFails() = runBlocking {
        val worker = component.workerFactoryProvider.get().createWorker(context, CreatePlacemarkWorker::class.java.name,
            parameters("captureUuid" to UUID.randomUUID().toString()))!!
        assertEquals(Result.failure(), (worker as CreatePlacemarkWorker).doWork())
    }
}
