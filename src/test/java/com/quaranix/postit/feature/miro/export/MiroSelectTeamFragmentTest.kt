package com.quaranix.postit.feature.miro.export

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import app.di.AppComponent
import app.integration.auth.Success
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.feature.export.ExportBoardFragment
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.feature.miro.api.MiroApiModule
import com.quaranix.postit.feature.miro.auth.MiroAuthActivity
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.export.miro.MiroExportService
import com.quaranix.postit.persistence.settings.withoutWhatsNew
import com.quaranix.postit.welcomeBoard
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.miro.MiroServer

@RunWith(RobolectricTestRunner::class)
class MiroSelectTeamFragmentTest {
    private val server = MiroServer().also { System.setProperty(MiroApiModule.BASE_URL_PROPERTY, it.baseUrl) }
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        controller?.destroy()
        server.close()
        System.clearProperty(MiroApiModule.BASE_URL_PROPERTY)
    }

    /**
     * J16: the library shares its board, the export screen's Miro option opens the Miro export, whose team list links a
     * team through the Miro sign-in; the board is exported to it, opened on Miro, and both screens close.
     */
    /** The library shares its (welcome) board and the export screen's Miro option opens the Miro export. */
    private fun openMiroExport(): Pair<MainActivity, MiroExportFragment> {
        runBlocking { component.settingsRepositoryProvider.get().update { it.withoutWhatsNew() } }
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClass(app, MainActivity::class.java))
            .also { controller = it }.setup().get()
        idleUntil { activity.supportFragmentManager.fragments.any { it is LibraryFragment && it.view != null } }
        val library = activity.supportFragmentManager.fragments.filterIsInstance<LibraryFragment>().single()
        idleUntil { library.binding.recyclerView.findViewHolderForAdapterPosition(1) != null }
        library.binding.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        library.binding.actionModeToolbar.menu.performIdentifierAction(R.id.action_share, 0)
        idleUntil { activity.supportFragmentManager.fragments.any { it is ExportBoardFragment && it.view != null } }
        val export = activity.supportFragmentManager.fragments.filterIsInstance<ExportBoardFragment>().single()
        export.requireView().findViewById<View>(R.id.item_miro).performClick()
        idleUntil { export.childFragmentManager.fragments.any { it is MiroExportFragment } }
        return activity to export.childFragmentManager.fragments.filterIsInstance<MiroExportFragment>().single()
    }

    @Test
    fun sharedBoardIsExportedToTheTeamLinkedOnTheMiroScreen() {
        val board = component.welcomeBoard()
        val (activity, miro) = openMiroExport()
        idleUntil { miro.childFragmentManager.fragments.any { it is MiroSelectTeamFragment && it.view != null } }
        val screen = miro.childFragmentManager.fragments.filterIsInstance<MiroSelectTeamFragment>().single()
        // No team is linked yet: the list holds only its footer, whose button signs in.
        idleUntil { screen.viewModel.teams.isCompleted && screen.binding.list.findViewHolderForAdapterPosition(0) != null }
        screen.binding.list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.button_add_team).performClick()

        val shadow = shadowOf(activity)
        idleUntil { shadow.peekNextStartedActivityForResult() != null }
        val signIn = shadow.nextStartedActivity
        assertEquals(MiroAuthActivity::class.java.name, signIn.component?.className)
        controller!!.pause().stop()
        shadow.receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra("result", Success(Uri.parse("post-it:/miro/redirect?code=c0de"))))
        controller!!.restart().resume()
        idleUntil { screen.teamAdapter.selectedTeam != null }
        assertEquals("Stub Team", screen.teamAdapter.selectedTeam!!.name)

        screen.binding.toolbar.menu.performIdentifierAction(R.id.action_export, 0)
        val started = shadowOf(app).nextStartedService
        assertEquals(MiroExportService::class.java.name, started.component?.className)
        Robolectric.buildService(MiroExportService::class.java, started).create().startCommand(0, 1)
        idleUntil { screen.binding.primaryButton.visibility == View.VISIBLE }

        val exported = server.boards.single()
        assertEquals(board.name, exported.name)
        screen.binding.primaryButton.performClick()
        assertEquals("https://miro.com/app/board/${exported.id}/", shadow.nextStartedActivity.dataString)
        // The completed export closes the export screen too.
        idleUntil { activity.supportFragmentManager.fragments.none { it is ExportBoardFragment } }
    }

    /** With OCR approved and a note never recognised, the Miro export asks first; "export without" goes on to the teams. */
    @Test
    fun unrecognisedNotesAskForOcrBeforeTheTeams() {
        runBlocking { component.settingsRepositoryProvider.get().update { it.setEnableOcrApprovalPrompt() } }
        val database = component.databaseProvider.get()
        val group = ParcelableUuid2(UUID.randomUUID())
        database.groupDao.insertGroup(group, "Ideas", 300, 200, 10f, 20f, BoardGridMode.GRID, component.welcomeBoard().uuid, null)
        database.noteDao.insertNote(SyncId(UUID.randomUUID()), null, 0, 1f, 2f, 3f, 4f, SizeClass.entries.last(), 0, 1, 0f,
            Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, NoteId(UUID.randomUUID()),
            DetectMode.GEOMETRIC_ONLY, null, null, group, null, null)
        val (_, miro) = openMiroExport()
        idleUntil { miro.childFragmentManager.fragments.any { it is MiroOcrPromptFragment && it.view != null } }
        val prompt = miro.childFragmentManager.fragments.filterIsInstance<MiroOcrPromptFragment>().single()
        prompt.binding.actionSkip.performClick()
        idleUntil { miro.childFragmentManager.fragments.singleOrNull() is MiroSelectTeamFragment }
    }
}
