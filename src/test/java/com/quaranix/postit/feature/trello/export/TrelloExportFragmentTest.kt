/*
 * Tests the Trello screen inside the board export flow, with the component, app and controller
 * taken from ExportScreenTest. A rule runs a TrelloServer under TrelloApiModule's base URL
 * property. One test signs in through a redirect, picks a workspace, runs the export service by
 * hand, opens the board and counts the share. The other starts with a linked account, checks the
 * board pager, and deletes the board to close the screens.
 */
package com.quaranix.postit.feature.trello.export

import android.view.View
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.R
import com.quaranix.postit.ExportScreenTest
import com.quaranix.postit.feature.export.ExportBoardFragment
import com.quaranix.postit.feature.trello.TrelloAuthActivity
import com.quaranix.postit.feature.trello.api.TrelloApiModule
import com.quaranix.postit.StandInServer
import com.quaranix.postit.exportScreenOfWelcomeBoard
import com.quaranix.postit.idleUntil
import com.quaranix.postit.signInRedirectingTo
import com.quaranix.postit.persistence.export.trello.TrelloExportService
import com.quaranix.postit.welcomeBoard
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.trello.TrelloServer

@RunWith(RobolectricTestRunner::class)
class TrelloExportFragmentTest : ExportScreenTest() {
    @get:Rule
    val standIn = TrelloServer().let { StandInServer(it, it.baseUrl, TrelloApiModule.BASE_URL_PROPERTY) }
    private val server = standIn.server
    /**
     * The library shares its board, the export screen's Trello option signs in first (no account is linked), and the
     * Trello export screen takes the new token: the board goes to the chosen workspace, which is remembered, and opens in Trello; both screens
     * close and the share is counted.
     */
    @Test
    fun sharedBoardIsExportedToTrelloAfterSignIn() {
        val board = component.welcomeBoard()
        val shares = CopyOnWriteArrayList<Any?>()
        // Collects the format parameter of each event with this message; the list can take appends
        // from any thread. Analytics is enabled so that events are emitted.
        component.analyticsProvider.get().apply { addObserver { message, params -> if (message == "\ud83d\uded1 Sharing-Completed") shares += params["format"] } }.setEnabled(true)
        // The third element is the export fragment; the callback keeps the activity controller for
        // the sign-in below.
        val (activity, _, export) = component.exportScreenOfWelcomeBoard(R.id.item_trello) { controller = it }

        // The redirect carries the token in its fragment; the intent that started the sign-in must
        // target TrelloAuthActivity.
        val signIn = controller!!.signInRedirectingTo("post-it:/trello/redirect#token=token")
        assertEquals(TrelloAuthActivity::class.java.name, signIn.component?.className)
        idleUntil { export.childFragmentManager.fragments.any { it is TrelloExportFragment && it.view != null } }
        val screen = export.childFragmentManager.fragments.filterIsInstance<TrelloExportFragment>().single()
        // Teams come from the server, so the spinner fills asynchronously.
        idleUntil { screen.teamAdapter.count > 0 }
        // The token from the redirect is stored on the linked Trello account.
        assertEquals("token", runBlocking { component.accountsRepositoryProvider.get().awaitCurrent().trello?.accessToken })

        // Chooses the server's workspace by id; the next wait shows the choice being saved in
        // settings.
        screen.binding.team.setSelection(screen.teamAdapter.teams.indexOfFirst { it.organizationId == TrelloServer.ORGANIZATION_ID })
        idleUntil { runBlocking { component.settingsRepositoryProvider.get().awaitCurrent().lastUsedTrelloOrganizationId } == TrelloServer.ORGANIZATION_ID }
        screen.binding.exportButton.performClick()
        // Robolectric records started services without running them, so the test creates the
        // service and calls startCommand itself.
        val started = shadowOf(app).nextStartedService
        assertEquals(TrelloExportService::class.java.name, started.component?.className)
        Robolectric.buildService(TrelloExportService::class.java, started).create().startCommand(0, 1)
        // The open button becomes visible only once the export has finished.
        idleUntil { screen.binding.trelloExportOpen.visibility == View.VISIBLE }

        val exported = server.boards.single()
        assertEquals(listOf(board.name, TrelloServer.ORGANIZATION_ID), listOf(exported.name, exported.organizationId))
        screen.binding.trelloExportOpen.performClick()
        // The link is built from the id the server gave the board.
        assertEquals("https://trello.com/b/${exported.id}", shadowOf(activity).nextStartedActivity.dataString)
        // The completed export closes the export screen too.
        idleUntil { activity.supportFragmentManager.fragments.none { it is ExportBoardFragment } }
        // Exactly one share is counted, with the single expected format.
        assertEquals(listOf("AcmeTrello"), shares)
    }

    /** With a Trello account linked, the screen opens at once and pages through the shared board's summary and thumbnail; the board deleted meanwhile closes both screens. */
    @Test
    fun boardPagerShowsTheSharedBoardUntilItIsGone() {
        val board = component.welcomeBoard()
        // A linked account lets the Trello screen open without signing in.
        runBlocking { component.accountsRepositoryProvider.get().updateTrelloAccount { Accounts.Trello("id", "token", "user", null, "U", "User") } }
        val (activity, _, export) = component.exportScreenOfWelcomeBoard(R.id.item_trello) { controller = it }
        idleUntil { export.childFragmentManager.fragments.any { it is TrelloExportFragment && it.view != null } }
        val screen = export.childFragmentManager.fragments.filterIsInstance<TrelloExportFragment>().single()
        // Waits for the summaries and for a decoded bitmap in the pager's thumbnail.
        idleUntil { screen.summariesLoaded.isCompleted && screen.binding.boardPager.findViewById<ImageView>(R.id.thumbnail)?.drawable is BitmapDrawable }

        val page = screen.binding.boardPager
        // The expected list count is the number of group rows stored for the board; it picks the
        // plural form.
        val lists = component.databaseProvider.get().groupDao.selectByBoard(board.uuid).executeAsList().size
        assertEquals(board.name, page.findViewById<TextView>(R.id.name).text.toString())
        assertEquals(activity.resources.getQuantityString(R.plurals.trelloExport_lists_label, lists, lists), page.findViewById<TextView>(R.id.lists).text.toString())
        // Deleting the board in the database, outside the screens, closes both of them.
        component.databaseProvider.get().boardQueries.deleteBoards(setOf(board.uuid))
        idleUntil { activity.supportFragmentManager.fragments.none { it is ExportBoardFragment } }
    }
}
