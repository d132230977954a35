/*
 * Drives MainActivity under Robolectric. Each test builds the activity through start, which keeps
 * its controller so that tearDown destroys it. The resolve helper feeds a built intent to the
 * activity's suspending resolveIntent and blocks until it returns. The tests cover four things:
 * the startup order when what's new is pending, how shares and the app's URIs map to a target and
 * intentData, which web links the manifest sends to the activity, and a sign-in carried in by an
 * identity-server code.
 */
package com.quaranix.postit

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.DialogFragment
import app.navigation.CreateNote
import app.navigation.EditNote
import app.ui2.DoneResult
import app.navigation.InitiatedFrom
import app.navigation.ShowBoard
import app.navigation.ShowBoardDestination
import app.navigation2.BoardDestination
import app.navigation2.LibraryDestination
import app.navigation2.NoteDetailsDestination
import app.navigation2.NoteEditorDestination
import app.ui2.AuthRedirect
import app.ui2.ImportUris
import app.di.AppComponent
import com.quaranix.postit.persistence.settings.withWhatsNew
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import androidx.browser.customtabs.CustomTabsIntent
import app.identity2.AuthMode
import app.identity2.IdentityAuthContract
import app.net.auth.IdentityApiConfig
import com.quaranix.postit.persistence.settings.withoutWhatsNew
import okhttp3.OkHttpClient
import okhttp3.Request
import stubs.identity.IdentityServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Fixed ids spliced into the URIs below; only the board id is compared back, through its
     * string form after parsing.
     */
    private val boardId = "00000000-0000-4000-8000-000000000001"
    private val noteId = "00000000-0000-4000-8000-000000000007"
    private val app = org.robolectric.RuntimeEnvironment.getApplication()
    /**
     * Each test here calls start at most once, so this holds that test's only activity.
     */
    private var controller: ActivityController<MainActivity>? = null

    /**
     * The intent's component is overwritten with MainActivity, so callers give only action and
     * data. setup runs create, start and resume before get returns the activity.
     */
    private fun start(intent: Intent): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java))
            .also { controller = it }.setup().get()

    @After
    fun tearDown() { controller?.destroy() }

    /**
     * Builds an intent from the action and the optionally parsed URI, then runs resolveIntent on
     * the test thread. The second argument is null in every call here.
     */
    private fun MainActivity.resolve(action: String, uri: String? = null) =
        runBlocking { resolveIntent(Intent(action, uri?.let(Uri::parse)), null) }

    /** After an update, from the capture shortcut: what's new first; closing it starts the capture screen and leaves no empty shell. */
    @Test
    fun startShowsWhatsNewThenRunsTheShortcutIntent() {
        // What's new is marked pending before the activity exists, so startup shows it ahead of
        // the capture shortcut.
        val settings = ((app as PostItApplication).generatedComponent() as AppComponent).settingsRepositoryProvider.get()
        runBlocking { settings.update { it.withWhatsNew() } }
        val activity = start(Intent("com.quaranix.postit.intent.action.CAPTURE"))
        idleUntil { activity.supportFragmentManager.findFragmentByTag("whats_new") != null }
        // Nothing may be started while what's new is showing; the shortcut's activity waits for it
        // to close.
        assertNull(shadowOf(activity).peekNextStartedActivity())

        activity.findViewById<View>(R.id.actionButton).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("com.quaranix.postit.feature.capture.CaptureActivity",
            shadowOf(activity).nextStartedActivity.component!!.className)
        // MainActivity finishes once it has handed off to the capture activity, which is how no
        // empty shell remains.
        assertTrue(activity.isFinishing)
        // Startup waited for the welcome boards, imported into the database on the first start (the job's own
        // value may be the board list's replay from before the import).
        assertTrue(activity.persistence.job.isCompleted)
        ((app as PostItApplication).generatedComponent() as AppComponent).welcomeBoard()
    }

    /** An empty share shows the import-failed dialog and still opens the main screen. */
    @Test
    fun emptyShareShowsImportFailedDialog() {
        // A plain MAIN start gives a settled activity on which resolveIntent is then called
        // directly.
        val activity = start(Intent(Intent.ACTION_MAIN))
        // ACTION_SEND_MULTIPLE with an empty EXTRA_STREAM list still yields a result, since the !!
        // would throw on null. Resolving it also posts the import-failed dialog.
        val data = runBlocking { activity.resolveIntent(Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf()), null) }!!
        idleUntil { activity.supportFragmentManager.findFragmentByTag("app:dialog:import-failed") is DialogFragment }
        // With nothing to import, the target falls back to the library and intentData stays null.
        assertTrue(data.target is LibraryDestination)
        assertNull(data.intentData)
        // Control case: a single ACTION_SEND stream resolves to ImportUris holding that one URI.
        val shared = Uri.parse("content://images/1")
        assertEquals(ImportUris(shared), runBlocking { activity.resolveIntent(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, shared), null) }!!.intentData)
    }

    /** The app's URIs resolve to their screens; malformed ones are refused. */
    @Test
    fun urisResolveToTheirDestinations() {
        val activity = start(Intent(Intent.ACTION_MAIN))
        // Each line casts target and its arguments to the expected types, so a wrong destination
        // fails with a ClassCastException rather than an assertion message.
        val board = activity.resolve("com.quaranix.postit.intent.action.VIEW_BOARD", "post-it:/boards/$boardId?capture=$noteId")!!.target as BoardDestination
        assertEquals(boardId, (board.arguments as ShowBoard).boardUuid.toString())
        val note = activity.resolve("com.quaranix.postit.intent.action.VIEW_NOTE", "post-it:/boards/$boardId/notes/$noteId?initiated-from=BOARD")!!.target as NoteDetailsDestination
        // The initiated-from query value BOARD comes back as InitiatedFrom.BOARD.
        assertEquals(InitiatedFrom.BOARD, (note.arguments as ShowBoardDestination).initiatedFrom)
        val create = activity.resolve("com.quaranix.postit.intent.action.CREATE_NOTE", "post-it:/notes?favorite=true")!!.target as NoteEditorDestination
        assertTrue((create.arguments as CreateNote).makeNotesFavorites)
        val edit = activity.resolve("com.quaranix.postit.intent.action.EDIT_NOTE", "post-it:/boards/$boardId/notes/$noteId?edit-text=true")!!.target as NoteEditorDestination
        assertTrue((edit.arguments as EditNote).editText)
        // IMPORT carries no URI and resolves to DoneResult as its intentData.
        assertEquals(DoneResult, activity.resolve("com.quaranix.postit.intent.action.IMPORT")!!.intentData)
        // Templates open in the library.
        assertTrue(activity.resolve(Intent.ACTION_VIEW, "https://x.example/boards/template/t1")!!.target is LibraryDestination)
        // An https link with a code parameter resolves to AuthRedirect holding that code, here
        // abc.
        assertEquals(AuthRedirect("abc"), activity.resolve(Intent.ACTION_VIEW, "https://id.example/identityServer?code=abc")!!.intentData)
        // One note URI lacks the note id and the other names an initiated-from value outside
        // InitiatedFrom. resolve must throw IllegalArgumentException; returning normally reaches
        // the AssertionError, which the catch does not swallow.
        for (bad in listOf("post-it:/boards/$boardId/notes", "post-it:/boards/$boardId/notes/$noteId?initiated-from=NOWHERE")) {
            try { activity.resolve("com.quaranix.postit.intent.action.VIEW_NOTE", bad); throw AssertionError(bad) } catch (e: IllegalArgumentException) {}
        }
    }

    /** The app's web links reach it through the manifest: the identity server's code signs the account in from the library. */
    @Test
    fun webLinksOpenTheAppAndTheIdentityCodeSignsIn() {
        // Asks which of the app's own activities accept a browsable VIEW of the uri, the way a
        // link opened from a browser is routed, and returns their class names.
        fun handlers(uri: String) = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName), 0).map { it.activityInfo.name }
        // Template links reach MainActivity while another path on the same host matches nothing,
        // so the manifest's filter depends on the path and not only the host.
        assertEquals(listOf(MainActivity::class.java.name), handlers("https://www.notes.example/en_US/boards/template/t1"))
        assertEquals(emptyList<String>(), handlers("https://www.notes.example/en_US/ideas/app/privacy/"))
        // The server's base URL is published through the identity API's property before startedApp
        // builds the component, so the app's identity calls go to this server.
        val server = IdentityServer()
        System.setProperty(IdentityApiConfig.BASE_URL_PROPERTY, server.baseUrl)
        // startedApp awaits the welcome board import and deletes its boards before returning.
        val component = (startedApp() as PostItApplication).generatedComponent() as AppComponent
        runBlocking { component.settingsRepositoryProvider.get().update { it.withoutWhatsNew() } }
        // The sign-in page answers with a code (the verifier of this sign-in kept); the identity link brings it.
        val page = IdentityAuthContract(app).createIntent(app, CustomTabsIntent.Builder().build() to AuthMode.LOGIN).getParcelableExtra<Uri>("authUri")!!
        // Redirects are not followed, so the code is read from the Location header of the sign-in
        // page's redirect response.
        val code = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(server.baseUrl + page.encodedPath!!.removePrefix("/") + "?" + page.encodedQuery).build())
            .execute().use { Uri.parse(it.header("Location")).getQueryParameter("code") }
        // The same manifest check is run on the identity link that carries the code.
        val link = "https://notes-portal.example/identityServer?code=$code"
        assertEquals(listOf(MainActivity::class.java.name), handlers(link))
        // Starting from that link hands the code to the app, and sign-in completes in the
        // background. The test therefore polls the current account until its email matches the
        // server's user.
        start(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        val accounts = component.accountsRepositoryProvider.get()
        idleUntil { runBlocking { accounts.awaitCurrent().identity }?.user?.email == "ada@example.org" }
        // Signs the account out, clears the property and closes the server.
        runBlocking { accounts.updateIdentityAccount { null } }
        System.clearProperty(IdentityApiConfig.BASE_URL_PROPERTY)
        server.close()
    }
}
