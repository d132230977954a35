package com.quaranix.postit.persistence

import androidx.work.ListenableWorker.Result
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import app.di.AppComponent
import app.enhance.data.ImageSize
import app.geo.ClientId
import app.geo.FolderId
import app.geo.NoteId
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.idleUntil
import com.quaranix.postit.welcomeBoard
import java.time.Instant
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceCleanerWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent

    /** The app going to the background schedules the cleaner; its worker removes a note image no note uses and keeps a used one. */
    @Test
    fun goingInactiveSchedulesTheCleanerThatRemovesUnusedImages() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val note = component.databaseProvider.get().noteDao.selectNotesForBoard(component.welcomeBoard().uuid).executeAsList().first()
        val store = component.imageStoreProvider.get()
        val used = store.noteImageFile(note.contentImageUuid, ImageSize.FULL).apply { if (!exists()) writeText("used") }
        val orphan = store.noteImageFile(NoteId(UUID.randomUUID()), ImageSize.FULL).apply { writeText("orphan") }

        controller.pause().stop()
        idleUntil { component.workManagerProvider.get().getWorkInfosForUniqueWork("resource-cleaner").get().isNotEmpty() }
        // WorkManager leaves the work enqueued under Robolectric: it gets its worker from the app's factory as it would

        assertEquals(Result.success(), cleanup())
        assertFalse(orphan.exists())
        assertTrue(used.exists())
        controller.destroy()
    }

    /** The capture being taken (held in settings, no row yet) keeps its image; a capture nothing holds loses it. */
    @Test
    fun currentCaptureKeepsItsImage() {
        val store = component.imageStoreProvider.get()
        val current = FolderId(UUID.randomUUID()).also { id -> runBlocking { component.settingsRepositoryProvider.get().update { it.copy(currentCaptureImageUuid = id) } } }
        val kept = store.imageFile(current).apply { writeText("current") }
        val orphan = store.imageFile(FolderId(UUID.randomUUID())).apply { writeText("orphan") }

        assertEquals(Result.success(), cleanup())
        assertFalse(orphan.exists())
        assertTrue(kept.exists())
    }

    /** The cleaner's worker also drops the OCR requests that no note's text came from. */
    @Test
    fun cleanerRemovesUnusedOcrRequests() {
        val queries = component.databaseProvider.get().noteQueries
        val unused = ClientId(UUID.randomUUID()).also { queries.insertOcrRequest(it, Instant.EPOCH, "cloud", "app") }

        assertEquals(Result.success(), cleanup())
        assertNull(queries.selectOcrRequest(unused).executeAsOneOrNull())
    }

    /** The cleaner's worker as WorkManager gets it from the app's worker factory, run. */
    private fun cleanup(): Result {
        val direct = Executor { it.run() }
        val parameters = WorkerParameters(
            UUID.randomUUID(), workDataOf(), emptyList(), WorkerParameters.RuntimeExtras(),
            0, 0, direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }
        )
        val worker = component.workerFactoryProvider.get().createWorker(app, ResourceCleanerWorker::class.java.name, parameters) as ResourceCleanerWorker
        return runBlocking { worker.doWork() }
    }
}
