package com.quaranix.postit.feature.trello.export

import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import app.di.AppComponent
import app.navigation.TrelloArguments
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.trello.api.TrelloApiModule
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.export.trello.TrelloExportService
import com.quaranix.postit.welcomeBoard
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
import stubs.trello.TrelloServer

@RunWith(RobolectricTestRunner::class)
class TrelloExportFragmentTest {
    private val server = TrelloServer().also { System.setProperty(TrelloApiModule.BASE_URL_PROPERTY, it.baseUrl) }
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        controller?.destroy()
        server.close()
        System.clearProperty(TrelloApiModule.BASE_URL_PROPERTY)
    }

    /** J15: the export screen opens the Trello export with the token of a new sign-in; the board goes to Trello. */
    @Test
    fun welcomeBoardIsExportedToTrelloAndOpened() {
        val board = component.welcomeBoard()
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        val screen = component.trelloExportContractProvider.get()
            .createFragment(TrelloArguments(setOf(board.uuid), "token")) as TrelloExportFragment
        (screen as DialogFragment).show(activity.supportFragmentManager, "screen:trello:export")
        idleUntil { screen.view != null && screen.teamAdapter.count > 0 }
        assertEquals("token", runBlocking { component.accountsRepositoryProvider.get().awaitCurrent().trello?.accessToken })

        // The workspace chosen is remembered for the next export.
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
        val opened: Intent = shadowOf(activity).nextStartedActivity
        assertEquals("https://trello.com/b/${exported.id}", opened.dataString)
    }
}
