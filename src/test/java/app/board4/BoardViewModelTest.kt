package app.board4

import com.quaranix.postit.welcomeBoard
import androidx.lifecycle.SavedStateHandle
import app.board.layout.GroupBoard
import app.board.layout.GroupState
import app.board.layout.NoteGroup
import app.content.ParcelableUuid2
import app.di.AppComponent
import app.di.ComponentProvider
import app.di.ViewModelComponent
import app.geo.BoardGridMode
import app.geo.ItemId
import app.navigation.ShowBoard
import app.sync.loadBoard
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.idleUntil
import java.util.UUID
import kotlinx.coroutines.launch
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
    private val database = component.databaseProvider.get()

    private fun welcomeBoard(): ItemId = runBlocking {
        component.welcomeBoard().uuid
    }

    /** The board screen's view model as the view-model component builds it, with its board shown. */
    private fun shownBoard(id: ItemId): Pair<BoardViewModel, GroupBoard> {
        val handle = SavedStateHandle(mapOf("com.melsanor.apputils.android.fragment.contract:input" to ShowBoard(id)))
        val model = ComponentProvider<BoardViewModel>(component, ViewModelComponent(component, null, handle), 2, 1).get()
        var loaded: GroupBoard? = null
        component.applicationScopeProvider.get().launch { model.board.collect { loaded = it } }
        idleUntil { loaded != null }
        // As BoardFragment.showBoard binds it.
        return model to loaded!!.also { it.listener = model }
    }

    /** J4: the board BoardFragment opens holds the stored groups and notes of the welcome board. */
    @Test
    fun boardHoldsTheStoredGroupsAndNotes(): Unit = runBlocking {
        val id = welcomeBoard()
        val board = withTimeout(30_000) { component.noteRepositoryProvider.get().loadBoard(id)!! }
        assertEquals(database.groupDao.selectByBoard(id).executeAsList().size, board.groupsView.size)
        assertEquals(database.noteDao.selectNotesForBoard(id).executeAsList().size, board.groupsView.sumOf { it.notes.size })
    }

    /** J4: a note dragged into a new group, and the group's new name, are stored through the view model. */
    @Test
    fun noteDraggedIntoANewNamedGroupIsPersisted() {
        val id = welcomeBoard()
        val (model, board) = shownBoard(id)
        // A note dragged out of its group onto free space gets a group of its own (as BoardTouchHandler drops it).
        val host = board.groupsView.first { it.notes.size > 1 }
        val note = host.notes.first()
        host.detachNote(note)
        val uuid = ParcelableUuid2(UUID.randomUUID())
        val group = NoteGroup(GroupState(uuid, null, 1, 1, 0f, 0f, BoardGridMode.SNAP_TO_GRID, null, null), emptyList())
        group.addNoteAt(note, 0f, 0f, true)
        board.attachGroup(group)
        model.onNoteAdded(board, group.createSnapshot())
        idleUntil { database.noteDao.selectNotesForBoard(id).executeAsList().single { it.uuid == note.state.uuid }.groupUuid == uuid }
        board.renameGroup(uuid, "Ideas")
        idleUntil { database.groupDao.selectByBoard(id).executeAsList().any { it.uuid == uuid && it.name == "Ideas" } }
    }
}
