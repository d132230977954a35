package com.quaranix.postit.feature.lucid.export

import android.graphics.Rect
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import com.quaranix.postit.MainActivity
import com.quaranix.postit.R
import com.quaranix.postit.ExportScreenTest
import com.quaranix.postit.feature.export.ExportBoardFragment
import com.quaranix.postit.feature.lucid.api.LucidApiModule
import com.quaranix.postit.feature.lucid.auth.LucidAuthActivity
import com.quaranix.postit.StandInServer
import com.quaranix.postit.exportScreenOfWelcomeBoard
import com.quaranix.postit.approveOcrAndAddAnUnrecognisedNoteToTheWelcomeBoard
import com.quaranix.postit.idleUntil
import com.quaranix.postit.signInRedirectingTo
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.export.lucid.LucidExportService
import com.quaranix.postit.welcomeBoard
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.lucid.LucidServer

@RunWith(RobolectricTestRunner::class)
class LucidExportFragmentTest : ExportScreenTest() {
    @get:Rule
    val standIn = LucidServer().let { StandInServer(it, it.baseUrl, LucidApiModule.BASE_URL_PROPERTY) }
    private val server = standIn.server
    /**
     * The library shares its board, the export screen's Lucid option opens the Lucid export (review first, OCR
     * not approved); Next signs in (no account is linked) and links the account, and the folder screen exports the
     * board (its summary shown) to the stand-in Lucid server through LucidExportService and opens the document's link; both screens close.
     */
    @Test
    fun sharedBoardIsExportedToLucidAfterSignIn() {
        val board = component.welcomeBoard()
        val (activity, screen) = openLucidExportAndGoOn()

        val signIn = controller!!.signInRedirectingTo("post-it:/lucid/redirect?code=code")
        assertEquals(LucidAuthActivity::class.java.name, signIn.component?.className)
        idleUntil { screen.childFragmentManager.fragments.any { it is LucidSelectFolderFragment && it.selectedFolder != null } }
        val folders = screen.childFragmentManager.fragments.filterIsInstance<LucidSelectFolderFragment>().single()
        // The folder step shows the board's summary above the folders.
        idleUntil { folders.binding.summaryBinding.name.text.isNotEmpty() }
        assertEquals(board.name, folders.binding.summaryBinding.name.text.toString())
        assertTrue(folders.binding.summaryBinding.notesWithText.text.endsWith("with text"))

        folders.binding.toolbar.menu.performIdentifierAction(R.id.action_export, 0)
        val started = shadowOf(app).nextStartedService
        assertEquals(LucidExportService::class.java.name, started.component?.className)
        Robolectric.buildService(LucidExportService::class.java, started).create().startCommand(0, 1)
        idleUntil { folders.binding.primaryButton.visibility == View.VISIBLE }
        // The done state takes the folders' place, so its buttons are on screen.
        assertTrue(folders.binding.primaryButton.getGlobalVisibleRect(Rect()))

        val document = server.documents.single()
        assertEquals(board.name, document.fields["title"])
        folders.binding.primaryButton.performClick()
        assertEquals("${server.baseUrl}lucidspark/${document.id}/edit", shadowOf(activity).nextStartedActivity.dataString)
        // The completed export closes the export screen too.
        idleUntil { activity.supportFragmentManager.fragments.none { it is ExportBoardFragment } }
    }

    /** With OCR approval on and a note without text, the Lucid export first asks its question; its close button ends the Lucid export. */
    @Test
    fun ocrPromptAsksAndItsCloseButtonEndsTheLucidExport() {
        component.approveOcrAndAddAnUnrecognisedNoteToTheWelcomeBoard()
        val (activity, _, export) = component.exportScreenOfWelcomeBoard(R.id.item_lucid) { controller = it }
        idleUntil { export.childFragmentManager.fragments.any { it is LucidExportFragment } }
        val screen = export.childFragmentManager.fragments.filterIsInstance<LucidExportFragment>().single()
        idleUntil { screen.childFragmentManager.fragments.any { it is LucidOcrPromptFragment && it.view != null } }
        val prompt = screen.childFragmentManager.fragments.filterIsInstance<LucidOcrPromptFragment>().single().requireView()
        val question = ArrayList<View>().also { prompt.findViewsWithText(it, app.getString(R.string.lucidExport_performOcr_title), View.FIND_VIEWS_WITH_TEXT) }
        assertTrue(question.any { it.isShown })
        prompt.findViewById<Toolbar>(R.id.app_title_label).children.single { it is ImageButton }.performClick()
        idleUntil { !screen.isAdded }
        assertTrue(activity.supportFragmentManager.fragments.any { it is ExportBoardFragment })
    }

    /** Back on the folder step (the account linked already) returns to the review step; Back there cancels the Lucid export. */
    @Test
    fun backStepsFromTheFolderToTheReviewAndThenCloses() {
        linkAccount()
        val (activity, screen) = openLucidExportAndGoOn(linked = true)
        idleUntil { screen.childFragmentManager.findFragmentById(R.id.fragment_container) is LucidSelectFolderFragment }
        screen.requireDialog().onBackPressed()
        assertTrue(screen.childFragmentManager.findFragmentById(R.id.fragment_container) is LucidReviewNotesFragment)
        screen.requireDialog().onBackPressed()
        idleUntil { !screen.isAdded }
        assertTrue(activity.supportFragmentManager.fragments.any { it is ExportBoardFragment })
    }

    /** Back once the export is done ends it as complete (the folder step's state is `Done`): the export screen closes too. */
    @Test
    fun backAfterTheExportEndsItAsComplete() {
        linkAccount()
        val (activity, screen) = openLucidExportAndGoOn(linked = true)
        idleUntil { screen.childFragmentManager.fragments.any { it is LucidSelectFolderFragment && it.selectedFolder != null } }
        val folders = screen.childFragmentManager.fragments.filterIsInstance<LucidSelectFolderFragment>().single()
        folders.binding.toolbar.menu.performIdentifierAction(R.id.action_export, 0)
        Robolectric.buildService(LucidExportService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        idleUntil { folders.binding.primaryButton.visibility == View.VISIBLE }
        screen.requireDialog().onBackPressed()
        idleUntil { activity.supportFragmentManager.fragments.none { it is ExportBoardFragment } }
    }

    private fun linkAccount() = runBlocking {
        val token = component.lucidApiProvider.get().exchangeAuthCode("code").body()!!
        component.accountsRepositoryProvider.get().updateLucidAccount {
            Accounts.Lucid(token.accessToken, token.refreshToken, Long.MAX_VALUE, Accounts.Lucid.User(LucidServer.USER_ID, LucidServer.ACCOUNT_ID, "a@b", "a", "A"))
        }
    }

    /** Shares the library's board, chooses Lucid on the export screen and presses Next on its review step ([linked]: once the account is read). */
    private fun openLucidExportAndGoOn(linked: Boolean = false): Pair<MainActivity, LucidExportFragment> {
        val (activity, _, export) = component.exportScreenOfWelcomeBoard(R.id.item_lucid) { controller = it }
        idleUntil { export.childFragmentManager.fragments.any { it is LucidExportFragment } }
        val screen = export.childFragmentManager.fragments.filterIsInstance<LucidExportFragment>().single()
        idleUntil { screen.childFragmentManager.fragments.any { it is LucidReviewNotesFragment && it.view != null } && (!linked || screen.viewModel.selectedAccount.value != null) }
        screen.childFragmentManager.fragments.filterIsInstance<LucidReviewNotesFragment>().single()
            .requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_next, 0)
        return activity to screen
    }
}
