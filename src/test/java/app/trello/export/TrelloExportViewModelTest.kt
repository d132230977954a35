package app.trello.export

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelStore
import app.content.ParcelableUuid2
import app.di.AppComponent
import app.di.ViewModelComponent
import androidx.work.WorkInfo
import com.quaranix.postit.feature.trello.api.DeleteTrelloTokenWorker
import app.geo.BoardGridMode
import app.geo.ItemId
import app.navigation.TrelloArguments
import app.note.SyncState as BoardSyncState
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.trello.api.TrelloApiModule
import com.quaranix.postit.feature.trello.api.TrelloTokenDeleter
import java.time.Instant
import java.util.UUID
import com.quaranix.postit.idleUntil
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.trello.TrelloServer

@RunWith(RobolectricTestRunner::class)
class TrelloExportViewModelTest {
    private val server = TrelloServer().also { System.setProperty(TrelloApiModule.BASE_URL_PROPERTY, it.baseUrl) }
    private val context = RuntimeEnvironment.getApplication()
    private val component = (context as PostItApplication).generatedComponent() as AppComponent
    private val board = ItemId(UUID.randomUUID())

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(TrelloApiModule.BASE_URL_PROPERTY)
    }

    /** The export screen's view model right after the Trello sign-in handed it [token]. */
    private val deletedTokens = java.util.concurrent.CopyOnWriteArrayList<String>()

    /** Clears the view model as its screen's ViewModelStore does when the screen is gone. */
    private fun clear(viewModel: TrelloExportViewModel) = ViewModelStore().apply { put("export", viewModel) }.clear()

    /** The screen's arguments with the token the Trello sign-in brought. */
    private fun arguments(token: String) = SavedStateHandle(mapOf("com.melsanor.apputils.android.fragment.contract:input" to TrelloArguments(setOf(board), token)))

    private fun viewModel(token: String) = TrelloExportViewModel(
        context, component.applicationScopeProvider.get(),
        arguments(token), component.databaseProvider.get(), component.trelloExportFlowCacheProvider.get(), component.analyticsProvider.get(),
        { TrelloTokenDeleter { deletedTokens += it } }, component.trelloApiProvider.get(),
        component.networkClientProvider.get(), component.settingsRepositoryProvider.get(), component.accountsRepositoryProvider.get())

    @Test
    @OptIn(ExperimentalCoroutinesApi::class)
    fun signedInMemberChoosesAmongPersonalBoardsAndWorkspaces() {
        val database = component.databaseProvider.get()
        database.boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Retro", Instant.EPOCH, null, false,
            null, null, BoardSyncState.NONE, null, null, null, null, null, null)
        database.groupDao.insertGroup(ParcelableUuid2(UUID.randomUUID()), "Ideas", 300, 200, 10f, 20f, BoardGridMode.GRID, board, null)
        // the workspace list is asked for once too often and given on the next try
        server.rateLimitFrom = 2
        server.rateLimitCount = 1
        // the screen's view model as the app's Hilt view-model map builds it
        val viewModel = ViewModelComponent(component, null, arguments("token"))
            .hiltViewModelMap[TrelloExportViewModel::class.java]!!.get() as TrelloExportViewModel

        // the view model works on the main thread
        idleUntil { viewModel.exportItems.isCompleted && viewModel.boardExportData.replayCache.isNotEmpty() }
        val teams = (viewModel.exportItems.getCompleted() as TeamsLoaded).targets
        assertEquals(listOf(null, TrelloServer.ORGANIZATION_ID), teams.map { it.organizationId })
        assertEquals("token", runBlocking { component.accountsRepositoryProvider.get().awaitCurrent().trello?.accessToken })
        val summary = viewModel.boardExportData.replayCache.single().getValue(board)!!
        assertEquals(listOf("Retro", 1L, 0L), listOf(summary.name, summary.groupCount, summary.noteCount))
        // the token now belongs to the stored account and outlives the screen
        clear(viewModel)
        Thread.sleep(200)
        assertEquals(emptyList<WorkInfo>(), component.workManagerProvider.get().getWorkInfosByTag(DeleteTrelloTokenWorker::class.java.name).get())
    }

    @Test
    @OptIn(ExperimentalCoroutinesApi::class)
    fun rejectedTokenLeavesTheScreenToSignInAgain() {
        runBlocking { component.trelloApiProvider.get().deleteToken("gone") }

        val viewModel = viewModel("gone")
        val items = viewModel.exportItems
        idleUntil { items.isCompleted }
        assertSame(IdleState.instance, items.getCompleted())
        // a token never confirmed is revoked once the screen is gone
        clear(viewModel)
        idleUntil { deletedTokens.isNotEmpty() }
        assertEquals(listOf("gone"), deletedTokens)
    }
}
