package com.quaranix.postit.feature.lucid.export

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
import com.quaranix.postit.feature.lucid.api.LucidApiModule
import com.quaranix.postit.feature.lucid.auth.LucidAuthActivity
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.export.lucid.LucidExportService
import com.quaranix.postit.persistence.settings.withoutWhatsNew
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
import stubs.lucid.LucidServer

@RunWith(RobolectricTestRunner::class)
class LucidExportFragmentTest {
    private val server = LucidServer().also { System.setProperty(LucidApiModule.BASE_URL_PROPERTY, it.baseUrl) }
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        controller?.destroy()
        server.close()
        System.clearProperty(LucidApiModule.BASE_URL_PROPERTY)
    }

    /**
     * J17: the library shares its board, the export screen's Lucid option opens the Lucid export (review first, OCR
     * not approved); Next signs in (no account is linked) and links the account, and the folder screen exports the
     * board to the stand-in Lucid server through LucidExportService and opens the document's link; both screens close.
     */
    @Test
    fun sharedBoardIsExportedToLucidAfterSignIn() {
        val board = component.welcomeBoard()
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
        export.requireView().findViewById<View>(R.id.item_lucid).performClick()

        idleUntil { export.childFragmentManager.fragments.any { it is LucidExportFragment } }
        val screen = export.childFragmentManager.fragments.filterIsInstance<LucidExportFragment>().single()
        idleUntil { screen.childFragmentManager.fragments.any { it is LucidReviewNotesFragment && it.view != null } }
        screen.childFragmentManager.fragments.filterIsInstance<LucidReviewNotesFragment>().single()
            .requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_next, 0)

        val shadow = shadowOf(activity)
        idleUntil { shadow.peekNextStartedActivityForResult() != null }
        val signIn = shadow.nextStartedActivity
        assertEquals(LucidAuthActivity::class.java.name, signIn.component?.className)
        controller!!.pause().stop()
        shadow.receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra("result", Success(Uri.parse("post-it:/lucid/redirect?code=code"))))
        controller!!.restart().resume()
        idleUntil { screen.childFragmentManager.fragments.any { it is LucidSelectFolderFragment && it.selectedFolder != null } }
        val folders = screen.childFragmentManager.fragments.filterIsInstance<LucidSelectFolderFragment>().single()

        folders.binding.toolbar.menu.performIdentifierAction(R.id.action_export, 0)
        val started = shadowOf(app).nextStartedService
        assertEquals(LucidExportService::class.java.name, started.component?.className)
        Robolectric.buildService(LucidExportService::class.java, started).create().startCommand(0, 1)
        idleUntil { folders.binding.primaryButton.visibility == View.VISIBLE }

        val document = server.documents.single()
        assertEquals(board.name, document.fields["title"])
        folders.binding.primaryButton.performClick()
        assertEquals("${server.baseUrl}lucidspark/${document.id}/edit", shadow.nextStartedActivity.dataString)
        // The completed export closes the export screen too.
        idleUntil { activity.supportFragmentManager.fragments.none { it is ExportBoardFragment } }
    }
}
