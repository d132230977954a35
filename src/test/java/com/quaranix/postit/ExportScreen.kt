package com.quaranix.postit

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import app.content.ParcelableUuid2
import app.di.AppComponent
import app.geo.BoardGridMode
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.integration.auth.Success
import app.note.DetectMode
import com.quaranix.postit.feature.export.ExportBoardFragment
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.persistence.settings.withoutWhatsNew
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.UUID

/** Starts MainActivity with what's new and the account intro seen already; [started] takes its controller before the start (the test destroys it). */
fun AppComponent.startMainActivity(started: (ActivityController<MainActivity>) -> Unit): MainActivity {
    runBlocking { settingsRepositoryProvider.get().update { it.withoutWhatsNew() } }
    introShown()
    val app = RuntimeEnvironment.getApplication()
    return Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClass(app, MainActivity::class.java))
        .also(started).setup().get()
}

/**
 * The library's share of its (welcome) board: starts MainActivity as [startMainActivity] does, long-presses the board,
 * presses Share in its action mode and waits for the export screen, whose row [option] (e.g. R.id.item_trello) is
 * tapped when given.
 */
fun AppComponent.exportScreenOfWelcomeBoard(
    option: Int? = null,
    started: (ActivityController<MainActivity>) -> Unit,
): Triple<MainActivity, LibraryFragment, ExportBoardFragment> {
    val activity = startMainActivity(started)
    idleUntil { activity.supportFragmentManager.fragments.any { it is LibraryFragment && it.view != null } }
    val library = activity.supportFragmentManager.fragments.filterIsInstance<LibraryFragment>().single()
    idleUntil { library.binding.recyclerView.findViewHolderForAdapterPosition(1) != null }
    library.binding.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
    library.binding.actionModeToolbar.menu.performIdentifierAction(R.id.action_share, 0)
    idleUntil { activity.supportFragmentManager.fragments.any { it is ExportBoardFragment && it.view != null } }
    val export = activity.supportFragmentManager.fragments.filterIsInstance<ExportBoardFragment>().single()
    option?.let { export.requireView().findViewById<View>(it).performClick() }
    return Triple(activity, library, export)
}

/**
 * Turns on the OCR approval prompt and adds a captured note of a 76 mm square that OCR never saw (its picture [content]),
 * in a group of its own, to the welcome board.
 */
fun AppComponent.approveOcrAndAddAnUnrecognisedNoteToTheWelcomeBoard(content: NoteId = NoteId(UUID.randomUUID())) {
    runBlocking { settingsRepositoryProvider.get().update { it.setEnableOcrApprovalPrompt() } }
    val database = databaseProvider.get()
    val group = ParcelableUuid2(UUID.randomUUID())
    database.groupDao.insertGroup(group, "Ideas", 300, 200, 10f, 20f, BoardGridMode.GRID, welcomeBoard().uuid, null)
    database.noteDao.insertNote(SyncId(UUID.randomUUID()), null, 0, 1f, 2f, 76f, 76f, SizeClass.entries.last(), 0, 1, 0f,
        Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, content,
        DetectMode.GEOMETRIC_ONLY, null, null, group, null, null)
}

/**
 * Waits for the sign-in that the controller's activity starts for a result and answers it with [redirect], the activity
 * stopped meanwhile as it is behind the sign-in page; gives the sign-in's intent.
 */
fun ActivityController<MainActivity>.signInRedirectingTo(redirect: String): Intent {
    val shadow = shadowOf(get())
    idleUntil { shadow.peekNextStartedActivityForResult() != null }
    val signIn = shadow.nextStartedActivity
    pause().stop()
    shadow.receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra("result", Success(Uri.parse(redirect))))
    restart().resume()
    return signIn
}

/**
 * A stand-in [server] for a test class's tests (a @Rule): the app's base URL [property] points at [baseUrl] from the
 * test's construction on; after the test the server is closed and the property cleared.
 */
class StandInServer<S : AutoCloseable>(val server: S, baseUrl: String, private val property: String) : ExternalResource() {
    init {
        System.setProperty(property, baseUrl)
    }

    override fun after() {
        server.close()
        System.clearProperty(property)
    }
}

/**
 * The export screens' tests: the app's [component], and the [controller] of the MainActivity a test starts (given to it
 * through `started`), destroyed after the test.
 */
abstract class ExportScreenTest {
    protected val app: Application = RuntimeEnvironment.getApplication()
    protected val component = (app as PostItApplication).generatedComponent() as AppComponent
    protected var controller: ActivityController<MainActivity>? = null

    @After
    fun destroyActivity() {
        controller?.destroy()
    }
}
