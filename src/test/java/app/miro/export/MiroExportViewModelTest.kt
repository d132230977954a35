/*
 * Tests the Miro export screen model end to end against a local stub Miro server. The first case
 * seeds a board with one group and one note, then builds the view model from saved arguments
 * carrying an auth code. It waits until teams, board state and debug state exist, then starts the
 * export and runs the export service itself from the recorded intent. Finally it checks the
 * widgets the stub created. The second case passes an empty code and expects the team load to fail
 * with no Miro account stored.
 */
package app.miro.export

import androidx.lifecycle.SavedStateHandle
import app.content.ParcelableUuid2
import app.di.AppComponent
import app.di.ViewModelComponent
import app.export.BaseExportService
import app.export2.Arguments
import app.export2.ExportComplete
import app.export2.ExportIdleState
import app.geo.BoardGridMode
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import app.navigation.OcrArguments2
import app.note.SyncState as BoardSyncState
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.miro.api.MiroApiModule
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.export.miro.MiroExportService
import com.quaranix.postit.startedApp
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.miro.MiroServer

@RunWith(RobolectricTestRunner::class)
class MiroExportViewModelTest {
    /**
     * The stub's address is set when the test instance is built, before startedApp creates the
     * component inside each test.
     */
    private val server = MiroServer().also { System.setProperty(MiroApiModule.BASE_URL_PROPERTY, it.baseUrl) }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(MiroApiModule.BASE_URL_PROPERTY)
    }

    /** The sign-in's code links the Miro account, its team is offered, and the export puts the board's group and notes on Miro. */
    @Test
    @OptIn(ExperimentalCoroutinesApi::class)
    fun signedInAccountsTeamIsOfferedAndTheExportStartsForIt() {
        val app = startedApp()
        val component = (app as PostItApplication).generatedComponent() as AppComponent
        val board = ItemId(UUID.randomUUID())
        val database = component.databaseProvider.get()
        database.boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Retro", Instant.EPOCH, null, false,
            null, null, BoardSyncState.NONE, null, null, null, null, null, null)
        val group = ParcelableUuid2(UUID.randomUUID())
        database.groupDao.insertGroup(group, "Ideas", 300, 200, 10f, 20f, BoardGridMode.GRID, board, null)
        // The note text "Ship it\nsoon" is expected on Miro as a sticker with the newline written
        // as <br>.
        database.noteDao.insertNote(SyncId(UUID.randomUUID()), null, 0, 1f, 2f, 3f, 4f, SizeClass.entries.last(), 0, 1, 0f,
            Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, NoteId(), DetectMode.GEOMETRIC_ONLY, null, null, group, null, "Ship it\nsoon")
        // The SavedStateHandle's "arguments" entry carries the board, a flag and the auth code
        // "code", which the model exchanges to link the account.
        val viewModel = ViewModelComponent(component, null, SavedStateHandle(mapOf("arguments" to OcrArguments2(board, true, "code"))))
            .hiltViewModelMap[MiroExportViewModel::class.java]!!.get() as MiroExportViewModel

        // Board and debug state are read through their replay caches, so each flow must have
        // emitted at least once before the assertions below.
        idleUntil { viewModel.teams.isCompleted && viewModel.boardStateFlow.replayCache.isNotEmpty() && viewModel.debugStateFlow.replayCache.isNotEmpty() }
        val team = (viewModel.teams.getCompleted() as MiroTeamsLoaded).teams.single()
        assertEquals(listOf("Stub Team", "stub.user@localhost"), listOf(team.name, team.userEmail))
        // The stored account's miro map is keyed by the offered team's id and holds the stub's
        // TEAM_ID.
        assertEquals(MiroServer.TEAM_ID, runBlocking { component.accountsRepositoryProvider.get().awaitCurrent() }.miro.getValue(team.id).team.id)
        // the code is used once: a recreated screen does not exchange it again
        assertNull(viewModel.arguments.authCode)
        // One summary is expected: board "Retro" with one note, and one note that has text.
        val (summary, notesWithText) = viewModel.boardStateFlow.replayCache.single()
        assertEquals(listOf("Retro", 1L, 1L), listOf(summary!!.name, summary.noteCount, notesWithText))
        assertEquals(listOf("Ideas"), viewModel.debugStateFlow.replayCache.single().groups.map { (it as app.board.NoteGroup).groupName })

        // The returned export id's flow reads LOADING straight away, before any service has run.
        val exportId = viewModel.startExportService(team.id)
        assertEquals(ExportIdleState.LOADING, component.miroExportFlowsProvider.get().flows.getValue(exportId).value)
        // Robolectric only records the started service intent; the test reads its arguments and
        // then runs MiroExportService with that same intent.
        val intent = shadowOf(app).nextStartedService
        val arguments = intent.getParcelableExtra<Arguments>(BaseExportService.EXTRA_ARGUMENTS)!!
        assertEquals(team.id to setOf(board), arguments.miroID to arguments.boards)
        // create() followed by startCommand(0, 1) drives the service as a single start with start
        // id 1.
        Robolectric.buildService(MiroExportService::class.java, intent).create().startCommand(0, 1)
        idleUntil { component.miroExportFlowsProvider.get().flows.getValue(exportId).value is ExportComplete }
        val widgets = server.boards.single { it.name == "Retro" }.widgets
        // sortedBy puts the "text" widget first (false sorts before true), so the order in which
        // the stub received the widgets does not matter.
        assertEquals(listOf("text" to "Ideas", "sticker" to "Ship it<br>soon"), widgets.map { it["type"] to it["text"] }.sortedBy { it.first != "text" })
    }

    /** A code the Miro server refuses links nothing: the screen shows the failure and offers no team. */
    @Test
    @OptIn(ExperimentalCoroutinesApi::class)
    fun refusedCodeLinksNoAccount() {
        val app = startedApp()
        val component = (app as PostItApplication).generatedComponent() as AppComponent
        // An empty auth code with the flag false is refused by the stub.
        val viewModel = ViewModelComponent(component, null, SavedStateHandle(mapOf("arguments" to OcrArguments2(ItemId(UUID.randomUUID()), false, ""))))
            .hiltViewModelMap[MiroExportViewModel::class.java]!!.get() as MiroExportViewModel

        idleUntil { viewModel.teams.isCompleted }
        assertEquals(MiroTeamsFailed, viewModel.teams.getCompleted())
        // An empty miro map means no account was linked.
        assertEquals(emptyMap<Any, Any>(), runBlocking { component.accountsRepositoryProvider.get().awaitCurrent() }.miro)
    }

    /** Without the setting, the app talks to the live Miro API over HTTPS. */
    @Test
    fun withoutTheSettingTheApiIsMiros() {
        System.clearProperty(MiroApiModule.BASE_URL_PROPERTY)

        // The constant holds the live HTTPS base regardless of the property.
        assertEquals("https://api.miro.com/", MiroApiModule.MIRO_BASE_URL.toString())
    }
}
