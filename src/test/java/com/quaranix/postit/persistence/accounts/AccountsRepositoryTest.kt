/*
 * Tests the accounts repository on a plain Application, building AppComponent by hand around that
 * context. Accounts written through the repository's update methods are read back both from
 * datastore/accounts.json, using the component's Moshi adapter, and from the repository itself.
 * The Miro updater rejects a result under another id and treats null as removal. Unparseable file
 * content reads as empty Accounts. The Trello migration worker, built by the component's worker
 * factory and pointed at a local TrelloServer through a system property, stores the legacy token
 * it is given. That property is cleared after every test.
 */
package com.quaranix.postit.persistence.accounts

import android.app.Application
import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import app.di.AppComponent
import com.quaranix.postit.feature.trello.api.TrelloApiModule
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.trello.TrelloServer

/** A plain application: the app's own would open the accounts file at start, and one file takes one store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountsRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Hilt's ApplicationContextModule supplies the context that the generated component would
     * normally get from the app.
     */
    private val component = AppComponent(ApplicationContextModule(context))
    private val repository = component.accountsRepositoryProvider.get()

    @After
    fun tearDown() {
        // The base URL is a JVM-wide system property, so it must be cleared or a later test would
        // keep talking to a closed server.
        System.clearProperty(TrelloApiModule.BASE_URL_PROPERTY)
    }

    /**
     * Token, user id, email and name all derive from user, and team id and name both equal team,
     * so two calls with different users give accounts with different user fields.
     */
    private fun miro(user: String, team: String) =
        Accounts.Miro("token-$user", Accounts.Miro.User(user, "$user@example.com", user), Accounts.Miro.Team(team, team))

    @Test
    fun accountsAreWrittenToTheFileAndReadBack() = runBlocking {
        val trello = Accounts.Trello("id", "token", "user", null, "U", "User Name")
        // updateTrelloAccount returns the value it stored, here the same account.
        assertEquals(trello, repository.updateTrelloAccount { trello })
        val account = miro("u", "t")
        repository.updateMiroAccount(account.id) { account }

        // The store's file lives under filesDir/datastore, and the test parses its raw JSON
        // independently of the repository.
        val file = File(context.filesDir, "datastore/accounts.json").readText()
        val read = component.accountsMoshiProvider.get().adapter(Accounts::class.java).fromJson(file)!!
        assertEquals(Accounts(trello = trello, miro = mapOf(account.id to account)), read)
        // The repository's current value must agree with what was written to disk.
        assertEquals(read, repository.awaitCurrent())
    }

    @Test
    fun miroUpdaterKeepsItsIdAndNullRemovesTheAccount() = runBlocking {
        val account = miro("u", "t")
        repository.updateMiroAccount(account.id) { account }
        // An updater that returns an account with different user fields under account.id must
        // throw IllegalArgumentException. runBlocking is needed because assertThrows takes a
        // non-suspending block.
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking { repository.updateMiroAccount(account.id) { miro("other", "t") } }
        }
        // Returning null from the updater removes the entry and returns null, leaving the Miro map
        // empty.
        assertNull(repository.updateMiroAccount(account.id) { null })
        assertEquals(emptyMap<Accounts.Miro.ID, Accounts.Miro>(), repository.awaitCurrent().miro)
    }

    @Test
    fun corruptFileIsReplacedByNoAccounts() = runBlocking {
        File(context.filesDir, "datastore").mkdirs()
        // "trello" holds a number where an account object is expected, so the content cannot be
        // parsed as Accounts.
        File(context.filesDir, "datastore/accounts.json").writeText("{\"trello\": 5}")
        // The store reads its file on first use.
        assertEquals(Accounts(), repository.awaitCurrent())
    }

    /** The migration worker, built by the component's worker factory, links the legacy token's member. */
    @Test
    fun trelloMigrationWorkerLinksTheLegacyToken() = runBlocking {
        // use closes the stub server even if an assertion fails.
        TrelloServer().use { server ->
            System.setProperty(TrelloApiModule.BASE_URL_PROPERTY, server.baseUrl)
            // The direct executor runs submitted work on the calling thread, so the worker's
            // background steps finish inside doWork.
            val direct = Executor { it.run() }
            // The input data carries trelloToken = legacy. The two callbacks only return unset
            // futures, as nothing in this worker's path is expected to await them.
            val parameters = WorkerParameters(
                UUID.randomUUID(), workDataOf("trelloToken" to "legacy"), emptyList(), WorkerParameters.RuntimeExtras(),
                0, 0, direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
                { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }
            )
            // Created through the component's factory, so the worker gets the same injected
            // repository the test reads from.
            val worker = component.workerFactoryProvider.get()
                .createWorker(context, TrelloMigrationWorker::class.java.name, parameters) as TrelloMigrationWorker

            assertEquals(ListenableWorker.Result.success(), worker.doWork())
            // The token from the worker's input must end up as the stored Trello access token.
            assertEquals("legacy", repository.awaitCurrent().trello?.accessToken)
        }
    }
}
