/*
 * Runs a Miro export end to end under Robolectric against a stub Miro server. The test builds the
 * export view model from a saved-state handle and waits for its team list. It then starts the
 * export service for the one team, drives that service by hand, and checks what the server
 * received.
 */
package com.quaranix.postit.feature.miro.export

import androidx.lifecycle.SavedStateHandle
import app.di.AppComponent
import app.di.ViewModelComponent
import app.export2.ExportComplete
import app.miro.export.MiroExportViewModel
import app.miro.export.MiroTeamsLoaded
import app.navigation.OcrArguments2
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.miro.api.MiroApiModule
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.export.miro.MiroExportService
import com.quaranix.postit.welcomeBoard
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.miro.MiroServer

@RunWith(RobolectricTestRunner::class)
class MiroExportTest {
    /**
     * The base URL property is set while the field is built, before any test code runs; tearDown
     * clears it so later tests do not see this server.
     */
    private val server = MiroServer().also { System.setProperty(MiroApiModule.BASE_URL_PROPERTY, it.baseUrl) }
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(MiroApiModule.BASE_URL_PROPERTY)
    }

    /**
     * The export view model links the account of the sign-in's code, lists its team, and
     * starts MiroExportService on the board, which makes the Miro board with a widget a note.
     */
    @Test
    fun boardIsExportedToTheLinkedTeam() {
        val board = component.welcomeBoard()
        val handle = SavedStateHandle(mapOf("arguments" to OcrArguments2(board.uuid, false, "code")))
        val viewModel = ViewModelComponent(component, null, handle)
            .hiltViewModelMap[MiroExportViewModel::class.java]!!.get() as MiroExportViewModel
        idleUntil { viewModel.teams.isCompleted }
        // Waiting first lets runBlocking return at once; single() fails unless exactly one team is
        // listed.
        val team = (runBlocking { viewModel.teams.await() } as MiroTeamsLoaded).teams.single()

        val exportId = viewModel.startExportService(team.id)
        // Robolectric only records started services, so the recorded intent is run on a hand-built
        // service.
        Robolectric.buildService(MiroExportService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // The export ends when the progress flow keyed by this export id reaches ExportComplete.
        idleUntil { component.miroExportFlowsProvider.get().flows.getValue(exportId).value is ExportComplete }

        val exported = server.boards.single()
        assertEquals(board.name, exported.name)
        assertTrue(exported.widgets.isNotEmpty())
    }
}
