/*
 * Follows the full unlink path for a linked Lucid account. The account is stored with tokens from
 * LucidServer, and the settings UI is clicked through to its unlink confirmation. The
 * DeleteLucidTokenWorker that this enqueues is then built and run by hand. The server's URL goes
 * into the system property when the test object is made, before the component's Lucid API is first
 * asked for; tearDown clears it and closes the server.
 */
package com.quaranix.postit.feature.lucid.api

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.di.AppComponent
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.settings.galbevel.GalbeVelFragment
import com.quaranix.postit.feature.settings.listItems
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.feature.settings.row
import com.quaranix.postit.feature.settings.title
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.accounts.Accounts
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.lucid.LucidServer

@RunWith(RobolectricTestRunner::class)
class LucidTokenCleanupTest {

    class ScreenActivity : FragmentContainerActivity(MainSettingsFragment::class.java)

    private val server = LucidServer().also { System.setProperty(LucidApiModule.BASE_URL_PROPERTY, it.baseUrl) }
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(LucidApiModule.BASE_URL_PROPERTY)
    }

    /** Unlinking the Lucid account on the linked services enqueues its token's revocation; the app's worker revokes it. */
    @Test
    fun unlinkingTheLucidAccountRevokesItsToken() {
        val api = component.lucidApiProvider.get()
        // The tokens come from LucidServer, so revoking them later shows up as a failed refresh.
        val token = runBlocking { api.exchangeAuthCode("code").body()!! }
        runBlocking {
            // Storing the account is what gives the linked services screen a Lucid entry to list
            // and unlink.
            component.accountsRepositoryProvider.get().updateLucidAccount {
                Accounts.Lucid(token.accessToken, token.refreshToken, Long.MAX_VALUE, Accounts.Lucid.User(1, LucidServer.ACCOUNT_ID, "u@localhost", "user", "Lucid User"))
            }
        }
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        row(activity, "Linked services").performClick()
        lateinit var screen: GalbeVelFragment
        // Each pass looks for the linked services fragment on top of the stack. Once its view
        // exists, the pass scrolls the list to its end, so the Lucid rows are bound before their
        // titles are read.
        idleUntil {
            (activity.supportFragmentManager.fragments.last() as? GalbeVelFragment)?.also { screen = it }?.view?.let { view ->
                // the Lucid section is the list's last
                screen.binding.recyclerView.run { scrollToPosition(adapter!!.itemCount - 1) }
                listItems(view).any { title(it) == "Lucid User" }
            } == true
        }
        listItems(screen.requireView()).first { title(it) == "Lucid User" }.performClick()
        lateinit var dialog: AlertDialog
        // The confirmation is a DialogFragment among the screen's child fragments, and its dialog
        // exists only once shown, so the wait retries until then.
        idleUntil { (screen.childFragmentManager.findFragmentByTag("dialog:confirmLucidUnlink") as DialogFragment?)?.dialog?.let { dialog = it as AlertDialog } != null }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // WorkManager leaves the work enqueued under Robolectric: it is run as WorkManager would, from the app's factory
        val workManager = component.workManagerProvider.get() as WorkManagerImpl
        lateinit var work: androidx.work.WorkInfo
        // The work is found by the worker's class name used as a tag; firstOrNull keeps the wait
        // going while nothing is enqueued yet.
        idleUntil { workManager.getWorkInfosByTag(DeleteLucidTokenWorker::class.java.name).get().firstOrNull()?.also { work = it } != null }
        // The input is read from the stored WorkSpec on the IO dispatcher, off the main thread, so
        // the worker gets exactly what the unlink put into it.
        val input = runBlocking(Dispatchers.IO) { workManager.workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!.input }
        // Runs each task inline on the calling thread, so the worker's executors need no looper.
        val direct = Executor { it.run() }
        // The run attempt count and the generation are both 0; the progress and foreground
        // updaters just hand back new futures that are never completed.
        val parameters = WorkerParameters(
            work.id, input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, direct, WorkManagerTaskExecutor(direct),
            WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }
        )
        // Going through the app's WorkerFactory gives the worker its injected dependencies, as a
        // real WorkManager run would.
        val worker = component.workerFactoryProvider.get().createWorker(app, DeleteLucidTokenWorker::class.java.name, parameters) as DeleteLucidTokenWorker

        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        // A refused refresh shows that the worker revoked the stored token on LucidServer.
        assertFalse(runBlocking { api.refreshAccessToken(token.refreshToken) }.isSuccessful)
    }
}
