/*
 * Tests the cloud sync conflict dialog as the sync library would receive it. show builds the
 * fragment through the app's conflict factory, registers a fragment result listener on the
 * activity under the same request key the fragment is given, and collects whatever
 * factory.parseResult makes of the bundle. A stub CloudSyncServer starts at field initialisation
 * and its base URL goes into a system property before the app starts; tearDown destroys the
 * activity, closes the server and clears the property. The tests check the dates and options the
 * dialog shows and the resolution it answers with.
 */
package com.quaranix.postit.feature.cloudsync.ui.conflict

import android.os.Parcelable
import android.widget.RadioButton
import android.widget.TextView
import app.cloudsync.CloudSyncApiConfig
import app.di.AppComponent
import app.geo.ItemId
import app.ui.util.BooleanStrings.Companion.setRequestKey
import cloudsync.conflict.CancelResolution
import cloudsync.conflict.ConflictArguments
import cloudsync.conflict.EditConflictResolution
import cloudsync.conflict.UseRemoteResolution
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.idleUntil
import com.quaranix.postit.startedApp
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import stubs.cloudsync.CloudSyncServer

@RunWith(RobolectricTestRunner::class)
class ConflictResolutionDialogFragmentTest {
    /**
     * Field initialisers run in order, so the property already points at the stub server when
     * startedApp builds the app below.
     */
    private val server = CloudSyncServer().also { System.setProperty(CloudSyncApiConfig.BASE_URL_PROPERTY, it.baseUrl) }
    private val app = startedApp()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    private var controller: ActivityController<MainActivity>? = null
    /**
     * Nullable elements, so a null from parseResult is still recorded as an answer.
     */
    private val results = mutableListOf<Parcelable?>()

    @After
    fun tearDown() {
        controller?.destroy()
        server.close()
        System.clearProperty(CloudSyncApiConfig.BASE_URL_PROPERTY)
    }

    /** The dialog as the library opens it: from the app's factory, its answer read back by the same factory. */
    private fun show(arguments: ConflictArguments): ConflictResolutionDialogFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        val factory = component.conflictResolutionFragmentFactoryProvider.get()
        // Registered before the fragment is shown, under the key that setRequestKey gives the
        // fragment, so its answer reaches this listener.
        activity.supportFragmentManager.setFragmentResultListener("dialog:cloud:conflict", activity) { _, bundle ->
            results += factory.parseResult(bundle)
        }
        val fragment = factory.createFragment(arguments) as ConflictResolutionDialogFragment
        fragment.setRequestKey("dialog:cloud:conflict")
        fragment.show(activity.supportFragmentManager, "dialog:cloud:conflict")
        // Waits until the dialog exists, since view looks views up in the dialog.
        idleUntil { fragment.dialog != null }
        return fragment
    }

    /**
     * Typed as TextView; the keep-both view is cast to RadioButton where it is needed.
     */
    private fun view(fragment: ConflictResolutionDialogFragment, id: Int) = fragment.dialog!!.findViewById<TextView>(id)

    /** Both copies' change dates are shown, and the checked option comes back as the answer. */
    @Test
    fun editConflictShowsBothDatesAndAnswersTheCheckedOption() {
        val boardId = runBlocking { component.noteRepositoryProvider.get().createBoard() }
        val index = MultipartBody.Part.createFormData("file", "index.json", """{"boardName":"Elsewhere"}""".toRequestBody())
        // Uploads an index naming the board "Elsewhere" under the board's id, so the server holds
        // its own copy. The success mapper returns Unit and the error mapper returns null.
        runBlocking { component.cloudSyncApiClientProvider.get().executeCall({ it.uploadPart("$boardId/index.json", index) }, { Unit }, { null }) }

        val fragment = show(ConflictArguments(boardId, "Board", EditConflictResolution.EDITS))
        // The dates load asynchronously, so the test waits until the server option's text contains
        // "Modified".
        idleUntil { view(fragment, R.id.conflict_use_remote).text.contains("Modified") }
        assert(view(fragment, R.id.conflict_use_local).text.contains("Modified"))
        view(fragment, R.id.conflict_use_remote).performClick()
        // The checked option is the server's copy, so resolving answers with UseRemoteResolution
        // for this board.
        view(fragment, R.id.conflict_resolve).performClick()
        idleUntil { results.isNotEmpty() }

        assertEquals(listOf(UseRemoteResolution(boardId)), results)
        // The dialog goes away once it has answered.
        idleUntil { fragment.dialog == null }
    }

    /** Deleted on the server (which answers 404): no server date and no keep-both; cancel answers Cancel. */
    @Test
    fun boardDeletedOnTheServerHasNoServerDateAndCancels() {
        // Nothing is uploaded for this board, so the server has no copy of it.
        val boardId = runBlocking { component.noteRepositoryProvider.get().createBoard() }

        val fragment = show(ConflictArguments(boardId, "Board", EditConflictResolution.DELETE_SERVER_EDIT_LOCAL))
        idleUntil { view(fragment, R.id.conflict_use_local).text.contains("Modified") }
        // For this conflict, the server option reads as the delete option from the string
        // resources instead of showing a date.
        assertEquals(app.getString(R.string.cloudSync_syncEditDeleteConflictDelete_dialogOption), view(fragment, R.id.conflict_use_remote).text.toString())
        assertFalse((view(fragment, R.id.conflict_keep_both) as RadioButton).isShown)
        // Cancel answers CancelResolution for the board, as the result list shows.
        view(fragment, R.id.conflict_cancel).performClick()
        idleUntil { results.isNotEmpty() }

        assertEquals(listOf(CancelResolution(boardId)), results)
    }
}
