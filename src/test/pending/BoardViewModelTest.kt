// Waits for the board cycle (model, BoardView, BoardFragment, BoardViewModel): move to
// src/test/java/app/board4 when it lands; the view model then comes from the component (ComponentProviderRest
// viewModel index 2), not from this constructor call with a synchronizer that does nothing.
// Passed in a local compile of the cycle with BoardFragment stood in.
package app.board4

import androidx.lifecycle.SavedStateHandle
import app.analytics.SharingAnalytics
import app.board.layout.GroupBoard
import app.board.layout.GroupState
import app.board.layout.NoteGroup
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import java.util.UUID
import app.di.AppComponent
import app.geo.ItemId
import app.navigation.ShowBoard
import app.notes2.SelectAllBoards
import app.sync.BoardSyncState
import app.sync.BoardSynchronizerRepository
import app.sync.loadBoard
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.idleUntil
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BoardViewModelTest {
    private val component = (RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent
    private val repository = component.noteRepositoryProvider.get()
    private val database = component.databaseProvider.get()

    private fun welcomeBoard(): ItemId = runBlocking {
        @Suppress("UNCHECKED_CAST")
        (component.welcomeBoardInitializerProvider.get().job.await() as List<SelectAllBoards>).first().uuid
    }

    /** J4: the board BoardFragment opens holds the stored groups and notes of the welcome board. */
    @Test
    fun boardHoldsTheStoredGroupsAndNotes(): Unit = runBlocking {
        val id = welcomeBoard()
        val board = withTimeout(30_000) { repository.loadBoard(id)!! }
        assertEquals(database.groupDao.selectByBoard(id).executeAsList().size, board.groupsView.size)
        assertEquals(database.noteDao.selectNotesForBoard(id).executeAsList().size, board.groupsView.sumOf { it.notes.size })
    }

    /** J4: a note dragged into a new group, and the group's new name, are stored through the view model. */
    @Test
    fun noteDraggedIntoANewNamedGroupIsPersisted() {
        val id = welcomeBoard()
        val synchronizer = object : BoardSynchronizerRepository {
            override fun getSyncState(board: GroupBoard?) = emptyFlow<BoardSyncState>()
            override fun canSync(board: GroupBoard?) = flowOf(false)
            override suspend fun synchronize(boardUuid: ItemId?) {}
            override suspend fun requestSync(boards: Set<ItemId>) {}
            override suspend fun syncBoards(boards: Set<ItemId>) {}
        }
        val model = BoardViewModel(
            RuntimeEnvironment.getApplication(), component.applicationScopeProvider.get(), MutableStateFlow(true),
            SavedStateHandle(mapOf("com.melsanor.apputils.android.fragment.contract:input" to ShowBoard(id))),
            component.syncControllerProvider.get(), component.analyticsProvider.get() as SharingAnalytics,
            component.imageRepositoryProvider.get(), component.ocrServiceProvider.get(), component.settingsRepositoryProvider.get(),
            component.accountsRepositoryProvider.get(), synchronizer
        )
        var loaded: GroupBoard? = null
        component.applicationScopeProvider.get().launch { model.board.collect { loaded = it } }
        idleUntil { loaded != null }
        val board = loaded!!
        board.listener = model
        // A note dragged out of its group onto free space gets a group of its own (as BoardTouchHandler drops it).
        val host = board.groupsView.first { it.notes.size > 1 }
        val note = host.notes.first()
        host.detachNote(note)
        val uuid = ParcelableUuid2(UUID.randomUUID())
        val group = NoteGroup(GroupState(uuid, null, 1, 1, 0f, 0f, BoardGridMode.SNAP_TO_GRID, null, null), emptyList())
        group.addNoteAt(note, 0f, 0f, true)
        board.attachGroup(group)
        model.onNoteAdded(board, group.createSnapshot())
        board.renameGroup(uuid, "Ideas")
        idleUntil { database.noteDao.selectNotesForBoard(id).executeAsList().single { it.uuid == note.state.uuid }.groupUuid == uuid &&
            database.groupDao.selectByBoard(id).executeAsList().any { it.uuid == uuid && it.name == "Ideas" } }
        idleUntil { database.groupDao.selectByBoard(id).executeAsList().any { it.uuid == uuid && it.name == "Ideas" } }
    }
}
