/*
 * Feeds Post-it archives to MainActivity as ACTION_VIEW intents and checks what the library makes
 * of them. A test either waits for boards to appear in the database or reads the failure dialog
 * the LibraryFragment shows. Test archives are built in two ways. One is a zip holding nothing but
 * a metadata entry. The other is a copy of the bundled welcome archive whose JSON entries can be
 * edited on the way. Each test leaves its activity in controller so that tearDown destroys it, and
 * a test that views twice destroys the first activity itself.
 */
package com.quaranix.postit.feature.library

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.di.AppComponent
import com.quaranix.postit.introShown
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.settings.withoutWhatsNew
import com.quaranix.postit.startedApp
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.loopbackServer
import stubs.serve

/** A Post-it archive opened into the app becomes a board through the library's importer, or shows why not. */
@RunWith(RobolectricTestRunner::class)
class ArchiveImportTest {
    private val app = startedApp()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    /**
     * This runs in the initializer, before any test builds an activity.
     */
    init { component.introShown() }
    /**
     * The getter runs a new query on every read, so polling it inside idleUntil sees imports as
     * they land.
     */
    private val boards get() = component.databaseProvider.get().boardQueries.selectAll(false).executeAsList()
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() { controller?.destroy() }

    private fun view(file: File) = view(Uri.fromFile(file))

    private fun view(uri: Uri): LibraryFragment {
        // The settings update is awaited before the activity starts, so a what's-new screen cannot
        // cover the library.
        runBlocking { component.settingsRepositoryProvider.get().update { it.withoutWhatsNew() } }
        val intent = Intent(Intent.ACTION_VIEW, uri).setClass(app, MainActivity::class.java)
        // setup() takes the activity through create, start and resume, which delivers the view
        // intent.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).also { controller = it }.setup().get()
        idleUntil { activity.supportFragmentManager.fragments.any { it is LibraryFragment && it.view != null } }
        // single() throws if there are zero or several library fragments.
        return activity.supportFragmentManager.fragments.filterIsInstance<LibraryFragment>().single()
    }

    private fun LibraryFragment.failureDialog(): AlertDialog {
        var dialog: AlertDialog? = null
        // The dialog is assigned inside the polled lambda, so the local holds the dialog that
        // ended the wait.
        idleUntil { dialog = (childFragmentManager.findFragmentByTag("dialog:boardImportFailed") as? DialogFragment)?.dialog as? AlertDialog; dialog != null }
        return dialog!!
    }

    /**
     * The !! fails the test when the dialog has no message view.
     */
    private fun AlertDialog.message() = findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()

    /**
     * Builds a zip whose only entry is "metadata" with the given JSON. The version tests use it
     * because it has no sheets or images to read.
     */
    private fun archive(metadata: String) = File.createTempFile("board", ".postit", app.cacheDir).also { file ->
        ZipOutputStream(file.outputStream()).use {
            it.putNextEntry(ZipEntry("metadata"))
            it.write(metadata.toByteArray())
        }
    }

    /** The welcome archive, each JSON entry (metadata, sheet) passed through [edit]. */
    private fun welcome(file: File = File.createTempFile("board", ".postit", app.cacheDir), edit: (String, JSONObject) -> Unit = { _, _ -> }) = file.also {
        // Creates the parent directory for a target such as the default temp file, which already
        // exists there.
        it.parentFile!!.mkdirs()
        ZipInputStream(app.assets.open("android-welcome.postit")).use { input ->
            ZipOutputStream(it.outputStream()).use { output ->
                generateSequence { input.nextEntry }.forEach { entry ->
                    output.putNextEntry(ZipEntry(entry.name))
                    // Images are copied byte for byte. Every other entry is parsed as JSON, passed
                    // to edit with its entry name, and written back as JSON text.
                    if (entry.name.endsWith(".jpg")) input.copyTo(output) else output.write(JSONObject(input.readBytes().decodeToString()).also { json -> edit(entry.name, json) }.toString().toByteArray())
                }
            }
        }
    }

    @Test
    fun viewedArchiveBecomesABoard() {
        // The welcome board, written by the app's own archive writer.
        view(welcome())
        idleUntil { boards.any { it.name == "Welcome" } }
        val board = boards.single()
        // A count of 3 means every note in the welcome archive was imported.
        assertEquals(3, component.databaseProvider.get().noteQueries.selectUuidsByBoardUuids(listOf(board.uuid)).executeAsList().size)
    }

    /** An import shows as a pending board until the archive is read (a pipe holds it back). */
    @Test
    fun importShowsAPendingBoardUntilItEnds() {
        // mkfifo makes a named pipe. Opening it for reading blocks until a writer opens it, which
        // holds the import at its start.
        val pipe = File(app.cacheDir, "pending.postit").also { ProcessBuilder("mkfifo", it.path).start().waitFor() }
        val library = view(pipe)
        // A pending import shows as a LibraryBoard with importProgress exactly 0f.
        idleUntil { library.gridAdapter.items.any { (it as? app.library.LibraryBoard)?.importProgress == 0f } }
        // Writing the archive into the pipe lets the blocked read go on.
        welcome().inputStream().use { input -> pipe.outputStream().use { input.copyTo(it) } }
        // Only "Welcome" is listed at the end, so the pending entry was replaced by the finished
        // board and not left beside it.
        idleUntil { library.gridAdapter.items.map { (it as app.library.LibraryBoard).name } == listOf("Welcome") }
    }

    /** A web template link is downloaded (from a loopback server here) and imported; a template it lacks is unreadable. */
    @Test
    fun templateLinkImportsItsBoard() {
        val archive = welcome().readBytes()
        val server = loopbackServer().apply {
            // The server answers 200 with the archive for paths ending in /welcome and 404 for
            // anything else.
            serve(this, { exchange, _ -> exchange.sendResponseHeaders(500, -1) }) { exchange ->
                if (exchange.requestURI.path.endsWith("/welcome")) exchange.sendResponseHeaders(200, archive.size.toLong()).also { exchange.responseBody.write(archive) }
                else exchange.sendResponseHeaders(404, -1)
            }
        }
        val base = "http://127.0.0.1:${server.address.port}/boards/template/"
        try {
            view(Uri.parse(base + "welcome"))
            idleUntil { boards.any { it.name == "Welcome" } }
            // The first activity is destroyed before the second view, so only one library fragment
            // exists at a time.
            controller!!.destroy()
            assertEquals(app.getString(R.string.common_importFailedInvalidIntent_text), view(Uri.parse(base + "missing")).failureDialog().message())
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun namelessBoardGetsTheDefaultName() {
        // Only sheet entries lose their name. The metadata entry is left as it is.
        view(welcome { name, json -> if (name.startsWith("sheet-")) json.remove("name") })
        idleUntil { boards.any { it.name == app.getString(R.string.capturePreview_defaultBoardName_label) } }
    }

    /** An archive viewed again (a copy under another file name) is a new board beside the first, with a dated name. */
    @Test
    fun takenNameIsDated() {
        val file = welcome()
        view(file)
        idleUntil { boards.size == 1 }
        val first = boards.single().uuid
        controller!!.destroy()
        // Copying under another file name makes the app import the same content a second time.
        view(file.copyTo(File(app.cacheDir, "copy.postit")))
        idleUntil { boards.size == 2 }
        assertTrue(first in boards.map { it.uuid })
        // After sorting, the first name is the plain one. The second is the same name followed by
        // a date and a time, each written with dashes.
        assertTrue(boards.map { it.name }.sorted().let { it[0] == "Welcome" && it[1].matches(Regex("Welcome \\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d")) })
    }

    @Test
    fun unreadableShareSaysSo() {
        // The file does not exist, so the intent cannot be read at all. That gives the
        // invalid-intent text, not the archive error.
        val dialog = view(File(app.cacheDir, "missing.postit")).failureDialog()
        assertEquals(app.getString(R.string.common_importFailedInvalidIntent_text), dialog.message())
    }

    @Test
    fun tooOldArchiveIsRefused() {
        // Major version 0 counts as too old and gets the generic archive error.
        val dialog = view(archive("""{"version":{"major":0,"minor":9},"captureUUIDs":[],"sheetUUIDs":["FD948AF6-5B69-435A-9EFC-C4FCE0BD81EA"],"noteContentUUIDs":[]}""")).failureDialog()
        assertEquals(app.getString(R.string.library_theArchiveCouldNotBeImported_text), dialog.message())
    }

    /** A note image the archive does not list fails the import with an unknown error, which is shown, not thrown. */
    @Test
    fun unknownImportErrorIsShown() {
        // An empty noteContentUUIDs list leaves the archive's note images unlisted.
        val dialog = view(welcome { name, json -> if (name == "metadata") json.put("noteContentUUIDs", JSONArray()) }).failureDialog()
        assertEquals(app.getString(R.string.library_theArchiveCouldNotBeImported_text), dialog.message())
        // The failed import leaves no partial board behind.
        assertTrue(boards.isEmpty())
    }

    @Test
    fun tooNewArchiveOffersTheStore() {
        // Major version 99 is newer than the app reads, so the too-new text is shown.
        val library = view(archive("""{"version":{"major":99,"minor":0},"captureUUIDs":[],"sheetUUIDs":["FD948AF6-5B69-435A-9EFC-C4FCE0BD81EA"],"noteContentUUIDs":[]}"""))
        val dialog = library.failureDialog()
        assertEquals(app.getString(R.string.library_theArchiveIsTooNew_text), dialog.message())
        // The neutral button is expected to start an activity whose URI has the "market" scheme.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idleUntil { shadowOf(app).peekNextStartedActivity()?.data?.scheme == "market" }
        assertTrue(boards.isEmpty())
    }

    @Test
    fun corruptedArchiveIsRefused() {
        // Text that is not a zip is refused with the same generic archive error.
        val file = File.createTempFile("board", ".postit", app.cacheDir).apply { writeText("not a zip archive") }
        val dialog = view(file).failureDialog()
        assertEquals(app.getString(R.string.library_theArchiveCouldNotBeImported_text), dialog.message())
        assertTrue(boards.isEmpty())
    }
}
