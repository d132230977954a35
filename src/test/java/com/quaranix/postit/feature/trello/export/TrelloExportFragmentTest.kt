package com.quaranix.postit.feature.trello.export

import android.view.View
import app.di.AppComponent
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.feature.export.ExportBoardFragment
import com.quaranix.postit.feature.trello.TrelloAuthActivity
import com.quaranix.postit.feature.trello.api.TrelloApiModule
import com.quaranix.postit.StandInServer
import com.quaranix.postit.exportScreenOfWelcomeBoard
import com.quaranix.postit.idleUntil
import com.quaranix.postit.signInRedirectingTo
import com.quaranix.postit.persistence.export.trello.TrelloExportService
import com.quaranix.postit.welcomeBoard
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.trello.TrelloServer

@RunWith(RobolectricTestRunner::class)
class TrelloExportFragmentTest {
    @get:Rule
    val standIn = TrelloServer().let { StandInServer(it, it.baseUrl, TrelloApiModule.BASE_URL_PROPERTY) }
    private val server = standIn.server
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        controller?.destroy()
    }

    /**
     * J15: the library shares its board, the export screen's Trello option signs in first (no account is linked), and the
     * Trello export screen takes the new token: the board goes to the chosen workspace, which is remembered, and opens in Trello; both screens close.
     */
    @Test
    fun sharedBoardIsExportedToTrelloAfterSignIn() {
        val board = component.welcomeBoard()
        val (activity, _, export) = component.exportScreenOfWelcomeBoard(R.id.item_trello) { controller = it }

        val signIn = controller!!.signInRedirectingTo("post-it:/trello/redirect#token=token")
        assertEquals(TrelloAuthActivity::class.java.name, signIn.component?.className)
        idleUntil { export.childFragmentManager.fragments.any { it is TrelloExportFragment && it.view != null } }
        val screen = export.childFragmentManager.fragments.filterIsInstance<TrelloExportFragment>().single()
        idleUntil { screen.teamAdapter.count > 0 }
        assertEquals("token", runBlocking { component.accountsRepositoryProvider.get().awaitCurrent().trello?.accessToken })

        screen.binding.team.setSelection(screen.teamAdapter.teams.indexOfFirst { it.organizationId == TrelloServer.ORGANIZATION_ID })
        idleUntil { runBlocking { component.settingsRepositoryProvider.get().awaitCurrent().lastUsedTrelloOrganizationId } == TrelloServer.ORGANIZATION_ID }
        screen.binding.exportButton.performClick()
        val started = shadowOf(app).nextStartedService
        assertEquals(TrelloExportService::class.java.name, started.component?.className)
        Robolectric.buildService(TrelloExportService::class.java, started).create().startCommand(0, 1)
        idleUntil { screen.binding.trelloExportOpen.visibility == View.VISIBLE }

        val exported = server.boards.single()
        assertEquals(listOf(board.name, TrelloServer.ORGANIZATION_ID), listOf(exported.name, exported.organizationId))
        screen.binding.trelloExportOpen.performClick()
        assertEquals("https://trello.com/b/${exported.id}", shadowOf(activity).nextStartedActivity.dataString)
        // The completed export closes the export screen too.
        idleUntil { activity.supportFragmentManager.fragments.none { it is ExportBoardFragment } }
    }
}
