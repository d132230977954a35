package com.quaranix.postit.feature.notedetails

import androidx.lifecycle.SavedStateHandle
import app.content.ParcelableUuid2
import app.di.AppComponent
import app.geo.BoardGridMode
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.navigation.InitiatedFrom
import app.navigation.ShowBoardDestination
import app.note.DetectMode
import app.note.SyncState
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.idleUntil
import com.quaranix.postit.startedApp
import java.time.Instant
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import widget.Widgets

@RunWith(RobolectricTestRunner::class)
class NoteDetailsViewModelTest {
    private val app = startedApp()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    private val database = component.databaseProvider.get()
    private val board = ItemId(UUID.randomUUID())
    private val note = SyncId(UUID.randomUUID())

    private fun viewModel(): NoteDetailsViewModel {
        database.boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Ideas", Instant.now(), null, false, null, null, SyncState.NONE, null, null, null, null, null, null)
        val group = ParcelableUuid2(UUID.randomUUID())
        database.groupDao.insertGroup(group, "Group", 300, 200, 10f, 20f, BoardGridMode.GRID, board, null)
        database.noteDao.insertNote(note, null, 0, 1f, 2f, 76f, 76f, SizeClass.entries.last(), 0, 1, 0f,
            Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, NoteId(UUID.randomUUID()), DetectMode.GEOMETRIC_ONLY, null, null, group, null, null)
        val settings = component.settingsRepositoryProvider.get()
        return NoteDetailsViewModel(
            SavedStateHandle(mapOf("com.melsanor.apputils.android.fragment.contract:input" to ShowBoardDestination(board, note, InitiatedFrom.BOARD))),
            component.noteRepositoryProvider.get(), component.imageRepositoryProvider.get(), component.analyticsProvider.get(),
            Widgets(settings, component.applicationScopeProvider.get()), settings, component.uuidFileResolverProvider.get(), component.ocrServiceProvider.get(),
        )
    }

    private fun isFavorite() = database.noteDao.selectNotesForBoard(board).executeAsOne().isFavorite

    @Test
    fun favouriteIsStoredAndTogglingAgainRemovesIt() {
        val viewModel = viewModel()

        viewModel.toggleFavorite(note)
        idleUntil { isFavorite() }

        viewModel.toggleFavorite(note)
        idleUntil { !isFavorite() }
    }
}
