package com.quaranix.postit.feature.export

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.DialogFragment
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import java.util.UUID
import app.di.AppComponent
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.idleUntil
import com.quaranix.postit.welcomeBoard
import com.quaranix.postit.persistence.settings.withoutWhatsNew
import java.util.concurrent.Executors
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
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ExportBoardFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() { controller?.destroy() }

    /** Opens the library, selects its (welcome) board and shares it: the export screen opens. */
    private fun openExport(): Triple<MainActivity, LibraryFragment, ExportBoardFragment> {
        runBlocking { component.settingsRepositoryProvider.get().update { it.withoutWhatsNew() } }
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClass(app, MainActivity::class.java))
            .also { controller = it }.setup().get()
        idleUntil { activity.supportFragmentManager.fragments.any { it is LibraryFragment && it.view != null } }
        val library = activity.supportFragmentManager.fragments.filterIsInstance<LibraryFragment>().single()
        idleUntil { library.binding.recyclerView.findViewHolderForAdapterPosition(1) != null }
        library.binding.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        library.binding.actionModeToolbar.menu.performIdentifierAction(R.id.action_share, 0)
        idleUntil { activity.supportFragmentManager.fragments.any { it is ExportBoardFragment && it.view != null } }
        return Triple(activity, library, activity.supportFragmentManager.fragments.filterIsInstance<ExportBoardFragment>().single())
    }

    /** J14: the library's Share opens the export screen; Text shares the board's text file through the chooser. */
    @Test
    fun libraryShareExportsTheBoardAsText() {
        val (activity, library, export) = openExport()
        val board = component.welcomeBoard()
        export.requireView().findViewById<View>(R.id.item_txt).performClick()

        val shadow = shadowOf(activity)
        idleUntil { shadow.peekNextStartedActivityForResult() != null }
        val chooser = shadow.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The chosen app reads the file from ExportContentProvider (on a binder thread, not the main one).
        val text = Executors.newSingleThreadExecutor().submit<String> {
            app.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }
        }.get()
        assertTrue(text, text.startsWith(board.name))

        // The chosen app took the file: the screen closes and the library leaves its selection.
        shadow.receiveResult(chooser, android.app.Activity.RESULT_OK, null)
        idleUntil { activity.supportFragmentManager.fragments.none { it is ExportBoardFragment } }
        idleUntil { !library.isSelecting }
    }

    /** With OCR approved and notes never recognised, the export asks first; "share without" shares the file as it is. */
    @Test
    fun unrecognisedNotesAskForOcrBeforeTheExport() {
        runBlocking { component.settingsRepositoryProvider.get().update { it.setEnableOcrApprovalPrompt() } }
        // A captured note that OCR never saw, in a group of its own on the welcome board.
        val database = component.databaseProvider.get()
        val group = ParcelableUuid2(UUID.randomUUID())
        database.groupDao.insertGroup(group, "Ideas", 300, 200, 10f, 20f, BoardGridMode.GRID, component.welcomeBoard().uuid, null)
        database.noteDao.insertNote(SyncId(UUID.randomUUID()), null, 0, 1f, 2f, 3f, 4f, SizeClass.entries.last(), 0, 1, 0f,
            Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, NoteId(UUID.randomUUID()),
            DetectMode.GEOMETRIC_ONLY, null, null, group, null, null)
        val (activity, _, export) = openExport()
        export.requireView().findViewById<View>(R.id.item_xlsx).performClick()

        val tag = "dialog:performOcrBeforeExport"
        idleUntil { (export.childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog != null }
        assertTrue(shadowOf(activity).peekNextStartedActivityForResult() == null)
        (export.childFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.findViewById<View>(android.R.id.button2).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val send = shadowOf(activity).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", send.type)
    }
}
