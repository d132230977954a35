package com.quaranix.postit.feature.export

import android.content.Intent
import android.net.Uri
import android.view.View
import app.di.AppComponent
import app.library.LibraryBoard
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.idleUntil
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

    /** J14: the library's Share opens the export screen; Text shares the board's text file through the chooser. */
    @Test
    fun libraryShareExportsTheBoardAsText() {
        runBlocking { component.settingsRepositoryProvider.get().update { it.withoutWhatsNew() } }
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClass(app, MainActivity::class.java))
            .also { controller = it }.setup().get()
        idleUntil { activity.supportFragmentManager.fragments.any { it is LibraryFragment && it.view != null } }
        val library = activity.supportFragmentManager.fragments.filterIsInstance<LibraryFragment>().single()
        idleUntil { library.gridAdapter.items.any { it is LibraryBoard } }
        val board = library.gridAdapter.items.filterIsInstance<LibraryBoard>().first()
        idleUntil { library.binding.recyclerView.findViewHolderForAdapterPosition(1) != null }
        library.binding.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        library.binding.actionModeToolbar.menu.performIdentifierAction(R.id.action_share, 0)

        idleUntil { activity.supportFragmentManager.fragments.any { it is ExportBoardFragment && it.view != null } }
        val export = activity.supportFragmentManager.fragments.filterIsInstance<ExportBoardFragment>().single()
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
}
