/*
 * Checks that the app component's worker factory builds the app's workers by class name with their
 * dependencies. The first test points the Trello API at a local TrelloServer through a system
 * property, has the factory build DeleteTrelloTokenWorker, runs it, and checks through the same
 * API that the token is no longer valid. It also checks that an unknown class name gives null. The
 * second test builds a fresh component and runs UpdatePlacemarkWorker on its database.
 * WorkerParameters are built by hand with executors that run tasks on the calling thread.
 */
package worker

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import app.di.AppComponent
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.trello.api.DeleteTrelloTokenWorker
import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.feature.trello.api.TrelloApiModule
import com.quaranix.postit.persistence.work.UpdatePlacemarkWorker
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.trello.TrelloServer

@RunWith(RobolectricTestRunner::class)
class AppWorkerFactoryTest {
    private val server = TrelloServer()
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Clearing the property keeps later tests from being pointed at a server that has already
     * stopped.
     */
    @After
    fun tearDown() {
        server.close()
        System.clearProperty(TrelloApiModule.BASE_URL_PROPERTY)
    }

    private fun parameters(vararg data: Pair<String, String>): WorkerParameters {
        // Runs each task on the calling thread at once, so work the worker hands to these
        // executors has finished when the call returns.
        val direct = Executor { it.run() }
        // Every field is filled with an inert value: no tags, no extras, run attempt 0 and
        // generation 0, and progress and foreground updaters that return futures which never
        // complete.
        return WorkerParameters(
            UUID.randomUUID(), workDataOf(*data), emptyList(), WorkerParameters.RuntimeExtras(),
            0, 0, direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }
        )
    }

    /** The component's worker factory builds the token worker with its Trello API; the worker revokes the token. */
    @Test
    fun factoryBuildsTheTokenWorkerWithTheComponentsApi() = runBlocking {
        // Set before the factory is taken from the component, so the Trello API the worker uses
        // talks to the stub server.
        System.setProperty(TrelloApiModule.BASE_URL_PROPERTY, server.baseUrl)
        // the application's own component: a second one would open the accounts store twice
        val component = (context as PostItApplication).generatedComponent() as AppComponent
        val factory = component.workerFactoryProvider.get()

        // Workers are looked up by class name; the input data carries the token under "token".
        val worker = factory.createWorker(context, DeleteTrelloTokenWorker::class.java.name, parameters("token" to "token"))
            as DeleteTrelloTokenWorker

        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        // After the worker succeeds, asking for the member with the same token gives InvalidToken,
        // which shows that the token was revoked on the server.
        assertEquals(TrelloApi.Result.ApiError.InvalidToken, component.trelloApiProvider.get().getMember("token"))
        // A worker the factory has no case for is left to WorkManager's default factory.
        assertNull(factory.createWorker(context, "app.Unknown", parameters()))
    }

    /** The factory builds the placemark worker on the component's database; its update runs there. */
    @Test
    fun factoryBuildsTheUpdatePlacemarkWorkerOnTheComponentsDatabase() = runBlocking {
        // Unlike the first test, a new AppComponent is built from the application context.
        val factory = AppComponent(ApplicationContextModule(context)).workerFactoryProvider.get()

        // The capture UUID is random, so no capture with that id exists before the update.
        val worker = factory.createWorker(context, UpdatePlacemarkWorker::class.java.name, parameters("captureUuid" to UUID.randomUUID().toString(), "name" to "Home"))
            as UpdatePlacemarkWorker

        assertEquals(ListenableWorker.Result.success(), worker.doWork())
    }
}
