/*
 * Exercises the queueing of board sync in WorkManager against a stub cloud-sync server: which
 * network a manual sync waits for, and when no work is queued at all. Each test instance starts a
 * stub server, points the sync API at it through a system property, starts the app, and clears
 * both in tearDown. A test signs in by writing an identity account, creates a board through the
 * note repository, asks for a sync, and then reads the board's unique work back to judge what was
 * queued. Offline handling is checked by telling the registered network callbacks that the active
 * network was lost.
 */
package app.tormera

import android.net.ConnectivityManager
import androidx.lifecycle.SavedStateHandle
import androidx.work.NetworkType
import androidx.work.WorkInfo
import app.board4.BoardViewModel
import app.cloudsync.CloudSyncApiConfig
import app.cloudsync.OfflineCloudSyncError
import app.di.AppComponent
import app.di.ComponentProvider
import app.di.ViewModelComponent
import app.geo.ItemId
import app.navigation.ShowBoard
import app.note.DeletionState
import app.note.SyncState
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.startedApp
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.cloudsync.CloudSyncServer

/** When the board sync is queued, and on which network. */
@RunWith(RobolectricTestRunner::class)
class TormeRaManagerTest {
    /**
     * The fields initialize in order, so this property is already set when startedApp() runs on
     * the next line.
     */
    private val server = CloudSyncServer().also { System.setProperty(CloudSyncApiConfig.BASE_URL_PROPERTY, it.baseUrl) }
    private val app = startedApp()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    private val manager = component.boardSynchronizerRepositoryProvider.get()
    private val settings = component.settingsRepositoryProvider.get()

    @After
    fun tearDown() {
        // Closing the server and clearing the property keeps the next test from seeing this
        // instance's stub address.
        server.close()
        System.clearProperty(CloudSyncApiConfig.BASE_URL_PROPERTY)
    }

    /**
     * The access expiry of Long.MAX_VALUE keeps the token current, so refreshTokenExpired is what
     * separates a live session from an expired one here.
     */
    private fun signIn(refreshTokenExpired: Boolean) = runBlocking {
        component.accountsRepositoryProvider.get().updateIdentityAccount {
            Accounts.Identity("access", "refresh", "id", Long.MAX_VALUE, refreshTokenExpired, Accounts.Identity.User(UUID.randomUUID().toString(), null, "A", "B"))
        }
    }

    private fun board(): ItemId = runBlocking { component.noteRepositoryProvider.get().createBoard() }

    /**
     * The board's sync is unique work named "sync_board_" plus its id; cancelled entries are
     * dropped, so only live work counts as queued.
     */
    private fun boardWork(boardId: ItemId) =
        component.workManagerProvider.get().getWorkInfosForUniqueWork("sync_board_$boardId").get().filter { it.state != WorkInfo.State.CANCELLED }

    /** The board screen's "sync now" is a manual sync: it does not wait for Wi-Fi when "Wi-Fi only" is on. */
    @Test
    fun boardsSyncNowDoesNotWaitForWifi() {
        signIn(false)
        val boardId = board()
        // Wi-Fi only is on by default, which is what makes waiting only for a connected network a
        // real check.
        assertTrue(runBlocking { settings.awaitCurrent() }.cloudSyncWifiOnly)
        // The board screen reads its ShowBoard input from the handle under this key.
        val handle = SavedStateHandle(mapOf("com.melsanor.apputils.android.fragment.contract:input" to ShowBoard(boardId)))
        val model = ComponentProvider<BoardViewModel>(component, ViewModelComponent(component, null, handle), 2, 1).get()

        // Launched as the actions sheet does; the main looper runs meanwhile.
        component.applicationScopeProvider.get().launch { model.syncBoard() }

        // Passes once some queued work for the board requires only a connected network rather than
        // an unmetered one.
        idleUntil { boardWork(boardId).any { it.constraints.requiredNetworkType == NetworkType.CONNECTED } }
    }

    /** No sync is queued while signed out, with an expired session or with cloud sync off. */
    @Test
    fun syncIsSkippedSignedOutExpiredOrOff() {
        val boardId = board()
        // Each call asks for a manual sync, then reports whether any live work exists for the
        // board. Work from an earlier call would still count, so a true result must come last.
        fun queued() = runBlocking { manager.startManualSync(boardId) }.let { boardWork(boardId).isNotEmpty() }

        // The four outcomes are, in order: signed out, expired session, cloud sync off, and cloud
        // sync on.
        val outcomes = mutableListOf(queued())
        signIn(true)
        outcomes += queued()
        signIn(false)
        runBlocking { settings.update { it.copy(cloudSyncEnabled = false) } }
        outcomes += queued()
        runBlocking { settings.update { it.copy(cloudSyncEnabled = true) } }
        outcomes += queued()

        assertEquals(listOf(false, false, false, true), outcomes)
    }

    /** Offline, the board is left in error (offline) and the library is told instead of queueing work. */
    @Test
    fun offlineSyncMarksTheBoardAndEmitsAnEvent() {
        signIn(false)
        val boardId = board()
        // Robolectric's connectivity shadow lists the network callbacks the app registered, and
        // each is told that the active network was lost.
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetwork!!
        connectivity.networkCallbacks.forEach { it.onLost(network) }
        // Waits until the app's network client has seen the loss before the sync is asked for.
        idleUntil { !component.networkClientProvider.get().isOnline }

        runBlocking { manager.startManualSync(boardId) }

        val board = component.databaseProvider.get().boardQueries.selectByUuid(boardId).executeAsOne()
        // The board row keeps SyncState.ERROR, with DeletionState.OFFLINE stored as its sync
        // error.
        assertEquals(SyncState.ERROR to DeletionState.OFFLINE, board.syncState to board.syncError)
        assertTrue(manager.syncState.value is OfflineCloudSyncError)
        // Offline, nothing is placed in WorkManager for the board.
        assertTrue(boardWork(boardId).isEmpty())
    }
}
