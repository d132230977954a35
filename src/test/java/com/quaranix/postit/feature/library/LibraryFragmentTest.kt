package com.quaranix.postit.feature.library

import app.cloudsync.CloudSyncApiConfig
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import app.board.NoteExport
import app.di.AppComponent
import app.geo.SyncId
import app.fragment.requireArgs
import app.library.LibraryBoard
import app.note.SyncState
import app.navigation.BoardInput
import app.navigation.Import
import app.navigation.Opened
import app.ui2.DoneResult as ImportRequested
import com.quaranix.postit.introShown
import com.quaranix.postit.feature.capturepreview.CapturePreviewActivity
import java.util.UUID
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quaranix.postit.feature.surveys.SurveyActivity
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.settings.withoutWhatsNew
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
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
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class LibraryFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    init { component.introShown() }
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() { controller?.destroy() }

    private fun library(): LibraryFragment {
        runBlocking { component.settingsRepositoryProvider.get().update { it.withoutWhatsNew() } }
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClass(app, MainActivity::class.java))
            .also { controller = it }.setup().get()
        idleUntil { activity.supportFragmentManager.fragments.any { it is LibraryFragment && it.view != null } }
        return activity.supportFragmentManager.fragments.filterIsInstance<LibraryFragment>().single()
    }

    /** Reads the remote config's settings file again (the config stand-in is one for all tests). */
    private fun reloadRemoteConfig() {
        val reload = CoroutineScope(Dispatchers.IO).async { component.remoteConfigRepositoryProvider.get().reloadRemoteConfig(true) }
        idleUntil { reload.isCompleted }
    }

    private fun LibraryFragment.boards() = gridAdapter.items.filterIsInstance<LibraryBoard>()

    /** Signs in an identity account whose refresh token has [expired] or not. */
    private fun signIn(expired: Boolean) = runBlocking {
        component.accountsRepositoryProvider.get().updateIdentityAccount {
            com.quaranix.postit.persistence.accounts.Accounts.Identity("access", "refresh", "id", Long.MAX_VALUE, expired,
                com.quaranix.postit.persistence.accounts.Accounts.Identity.User(UUID.randomUUID().toString(), null, "A", "B"))
        }
    }

    /** A plain start shows the library with the welcome board; a search keeps the boards its words start, closing it shows all again, and a tap opens the board. */
    @Test
    fun plainStartShowsTheBoardsAndSearchNarrowsThem() {
        val library = library()
        idleUntil { library.boards().isNotEmpty() }
        // Only the untouched welcome board: the welcome help shows over the library.
        idleUntil { library.welcomeHelpBinding != null }
        // Its texts tell what its arrows point at.
        assertTrue(listOf(R.id.help1, R.id.help2).all { library.welcomeHelpBinding!!.rootView.findViewById<android.widget.TextView>(it).text.isNotBlank() })
        // Its lower arrow ends at the plus button (also once back from a board).
        val top = { view: View -> IntArray(2).also(view::getLocationInWindow)[1] }
        val arrowAtPlus = { library.welcomeHelpBinding?.rootView?.findViewById<View>(R.id.arrow_bottom)
            ?.let { top(it) + it.height == top(library.binding.plusButton.findViewById(R.id.button_plus_toggle)) } == true }
        idleUntil(arrowAtPlus)
        val welcome = library.boards().first()
        val search = library.binding.toolbar.menu.findItem(R.id.action_search)
        search.expandActionView()
        val searchView = search.actionView as SearchView
        searchView.setQuery(welcome.name.split(' ').first().take(3).lowercase(), false)
        idleUntil { library.presenter.searchQuery != null }
        assertEquals(listOf(welcome.uuid), library.boards().map { it.uuid })
        searchView.setQuery("zzqx", false)
        idleUntil { library.boards().isEmpty() }
        // An empty search result keeps the list (no empty state).
        assertTrue(library.emptyStateBinding == null)
        search.collapseActionView()
        idleUntil { library.boards().isNotEmpty() }
        // A tap opens the board, which shows once its enter transition has run (not left at alpha 0).
        library.row(1).performClick()
        idleUntil { library.parentFragmentManager.fragments.any { it is com.quaranix.postit.feature.board.BoardContainerFragment && it.view?.alpha == 1f } }
        library.requireActivity().onBackPressedDispatcher.onBackPressed()
        idleUntil { library.view != null && arrowAtPlus() }
    }

    /** The welcome help ends once the welcome board is changed (renamed on its board). */
    @Test
    fun welcomeHelpEndsOnceTheWelcomeBoardIsEdited() {
        val library = library()
        idleUntil { library.welcomeHelpBinding != null }
        library.row(1).performClick()
        var container: BoardContainerFragment? = null
        idleUntil { container = library.parentFragmentManager.fragments.lastOrNull() as? BoardContainerFragment; container?.view != null }
        container!!.binding.toolbarTitle.performClick()
        container!!.binding.nameInput.setText("Plans")
        container!!.binding.nameInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        idleUntil { container!!.pendingRequest == null && container!!.binding.name.text.toString() == "Plans" }
        library.requireActivity().onBackPressedDispatcher.onBackPressed()
        idleUntil { library.view != null && library.boards().singleOrNull()?.name == "Plans" }
        assertTrue(library.welcomeHelpBinding == null)
    }

    /** The toolbar's settings item opens the main settings. */
    @Test
    fun settingsItemOpensTheSettings() {
        val library = library()
        library.binding.toolbar.menu.performIdentifierAction(R.id.action_settings, 0)
        idleUntil { (library.parentFragmentManager.fragments + library.childFragmentManager.fragments)
            .any { it is com.quaranix.postit.feature.settings.main.MainSettingsFragment } }
    }

    /** The bottom bar's help button opens the FAQ page. */
    @Test
    fun helpButtonOpensTheFaq() {
        val library = library()
        library.binding.helpButton.performClick()
        assertEquals("/faq/en/v3", shadowOf(library.requireActivity()).nextStartedActivityForResult.intent.data!!.path)
    }

    private fun LibraryFragment.row(position: Int): View {
        idleUntil { binding.recyclerView.findViewHolderForAdapterPosition(position) != null }
        return binding.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun LibraryFragment.act(action: Int, dialogTag: String? = null) {
        binding.actionModeToolbar.menu.performIdentifierAction(action, 0)
        if (dialogTag != null) {
            idleUntil { (childFragmentManager.findFragmentByTag(dialogTag) as? DialogFragment)?.dialog != null }
            (childFragmentManager.findFragmentByTag(dialogTag) as DialogFragment).dialog!!.findViewById<View>(android.R.id.button1).performClick()
        }
    }

    /** A long press selects; duplicate, combine (confirmed) and delete (confirmed) change the library's boards. */
    @Test
    fun selectionDuplicatesCombinesAndDeletesBoards() {
        val library = library()
        idleUntil { library.boards().size == 1 }
        library.row(1).performLongClick()
        assertTrue(library.isSelecting)
        val original = library.boards().single().uuid
        library.act(R.id.action_duplicate)
        idleUntil { library.boards().size == 2 }
        // Newest first: the copy comes before the original.
        assertEquals(original, library.boards().last().uuid)
        assertTrue(!library.isSelecting)

        val notes = { board: app.geo.ItemId -> component.databaseProvider.get().noteDao.selectNotesForBoard(board).executeAsList().size }
        val both = library.boards().sumOf { notes(it.uuid) }
        library.row(1).performLongClick()
        val combine = library.binding.actionModeToolbar.menu.findItem(R.id.action_combine)
        // Combining needs two boards.
        idleUntil { !combine.isEnabled }
        library.row(2).performClick()
        assertEquals(2, library.presenter.selectedBoards.size)
        idleUntil { combine.isEnabled }
        library.act(R.id.action_combine, "dialog:confirmMergeBoards")
        idleUntil { library.boards().size == 1 }
        // The board that stays holds both boards' notes.
        idleUntil { notes(library.boards().single().uuid) == both }
        // Their groups lie one below the other, not on each other.
        val groups = component.databaseProvider.get().groupDao.selectByBoard(library.boards().single().uuid).executeAsList()
        assertEquals(groups.size, groups.map { it.positionX to it.positionY }.distinct().size)

        library.row(1).performLongClick()
        library.act(R.id.action_delete, "dialog:confirmBoardDeletion")
        idleUntil { library.boards().isEmpty() && library.emptyStateBinding != null }
        assertTrue(library.emptyStateBinding!!.root.findViewById<android.widget.TextView>(R.id.text).text.isNotBlank())
    }

    /** Without a store listing the toolbar offers Select in the store's place, and it starts the selection; its close button ends it. */
    @Test
    fun toolbarSelectStandsInForTheStore() {
        reloadRemoteConfig()
        val library = library()
        idleUntil { library.boards().isNotEmpty() }
        val menu = library.binding.toolbar.menu
        idleUntil { !menu.findItem(R.id.action_store).isVisible }
        assertTrue(menu.findItem(R.id.action_select).isVisible)
        menu.performIdentifierAction(R.id.action_select, 0)
        assertTrue(library.isSelecting)
        // The action mode's close button ends it.
        val close = library.binding.actionModeToolbar
        (0 until close.childCount).map(close::getChildAt).first { (it as? android.widget.ImageButton)?.drawable === close.navigationIcon }.performClick()
        assertTrue(!library.isSelecting)
    }

    /** Back from a long board session (opened from the library) the library prompts the survey; its "open" opens the survey page. */
    @Test
    fun longBoardSessionPromptsTheSurvey() {
        val file = java.io.File.createTempFile("remote-config", ".properties").apply {
            writeText("surveysJson={\"surveys\":[{\"id\":\"s1\",\"url\":\"http://127.0.0.1:8080/survey/s1\",\"title\":\"Tell us\",\"positiveButton\":\"Sure\"," +
                "\"negativeButton\":\"Later\",\"description\":\"Two minutes\",\"triggers\":[\"worked-with-board\"],\"expirationDate\":\"2999-01-01T00:00Z\"," +
                "\"platforms\":{\"android\":{\"minVersion\":\"1.0\"}},\"minDaysSinceLastSurvey\":0,\"probability\":1.0}]}\n")
            deleteOnExit()
        }
        System.setProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY, file.path)
        try {
            reloadRemoteConfig()
            val library = library()
            idleUntil { library.boards().isNotEmpty() }
            // The board is opened and, ten minutes on (the board's session clock), left with back.
            library.row(1).performClick()
            idleUntil { library.parentFragmentManager.fragments.any { it is BoardContainerFragment && it.view != null } }
            ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(10))
            library.requireActivity().onBackPressedDispatcher.onBackPressed()
            var prompt: AlertDialog? = null
            idleUntil {
                prompt = (library.parentFragmentManager.findFragmentByTag("dialog:library:surveyPrompt") as? DialogFragment)?.dialog as? AlertDialog
                prompt != null
            }
            prompt!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val shadow = shadowOf(library.requireActivity())
            idleUntil { shadow.peekNextStartedActivity() != null }
            assertEquals(SurveyActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        } finally {
            System.clearProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY)
            reloadRemoteConfig()
        }
    }

    /** A tap on a board in conflict opens its resolution; signed in, the answer syncs the board again. */
    @Test
    fun conflictedBoardTapAsksAndTheAnswerSyncsTheBoard() {
        signIn(expired = false)
        val library = library()
        idleUntil { library.boards().isNotEmpty() }
        val board = library.boards().first().uuid
        component.databaseProvider.get().boardQueries.updateSyncError(SyncState.CONFLICT, java.time.Instant.now(), null, board)
        idleUntil { library.boards().first().syncState == SyncState.CONFLICT }
        library.row(1).performClick()
        var dialog: android.app.Dialog? = null
        idleUntil {
            dialog = (library.childFragmentManager.findFragmentByTag("dialog:cloud:conflict") as? DialogFragment)?.dialog
            dialog != null
        }
        dialog!!.findViewById<View>(R.id.conflict_use_local).performClick()
        dialog!!.findViewById<View>(R.id.conflict_resolve).performClick()
        val work = component.workManagerProvider.get()
        idleUntil { work.getWorkInfosForUniqueWork("sync_board_$board").get().size == 1 }
    }

    /**
     * Signed in with an expired session, the library's sync asks to sign in again instead of syncing; its sign-in
     * opens the app's custom tab (fading out as the app's others do).
     */
    @Test
    fun expiredSessionAsksToSignInAgain() {
        signIn(expired = true)
        val library = library()
        var dialog: AlertDialog? = null
        idleUntil { dialog = (library.childFragmentManager.findFragmentByTag("dialog:session-expired") as? DialogFragment)?.dialog as? AlertDialog; dialog != null }
        assertTrue(component.workManagerProvider.get().getWorkInfosForUniqueWork("sync_board_all").get().isEmpty())
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { shadowOf(library.requireActivity()).peekNextStartedActivityForResult() != null }
        @Suppress("DEPRECATION")
        val tab = shadowOf(library.requireActivity()).nextStartedActivityForResult.intent.getParcelableExtra<Intent>("intent")!!
        assertTrue(tab.hasExtra(androidx.browser.customtabs.CustomTabsIntent.EXTRA_EXIT_ANIMATION_BUNDLE))
    }

    /** The library's sync button syncs every board as a manual sync, which does not wait for Wi-Fi. */
    @Test
    fun syncButtonSyncsAllBoardsWithoutWaitingForWifi() {
        val server = stubs.cloudsync.CloudSyncServer().also { System.setProperty(CloudSyncApiConfig.BASE_URL_PROPERTY, it.baseUrl) }
        signIn(expired = false)
        val library = library()

        library.binding.syncButton.performClick()

        val work = component.workManagerProvider.get()
        idleUntil { work.getWorkInfosForUniqueWork("sync_board_all").get().any { it.constraints.requiredNetworkType == androidx.work.NetworkType.CONNECTED } }
        server.close()
        System.clearProperty(CloudSyncApiConfig.BASE_URL_PROPERTY)
    }

    /** Once three boards were created, the library asks for a review when it resumes (recorded for this version). */
    @Test
    fun resumeAfterThreeBoardsPromptsForReview() {
        val settings = component.settingsRepositoryProvider.get()
        runBlocking { settings.update { it.copy(boardsCreated = 3, lastShownAccountIntroPopupTime = java.time.Instant.now()) } }
        val prompted = CoroutineScope(Dispatchers.IO).async { settings.settings.first { it.lastRateReminderTime != null } }
        library()
        idleUntil { prompted.isCompleted }
    }

    /** The plus button's new board opens an empty board of its own. */
    @Test
    fun plusButtonCreatesAnEmptyBoardAndOpensIt() {
        val library = library()
        idleUntil { library.boards().isNotEmpty() }
        val welcome = library.boards().first().uuid
        library.requireView().findViewById<View>(R.id.button_plus_toggle).performClick()
        library.requireView().findViewById<View>(R.id.button_add_board).performClick()
        idleUntil { library.parentFragmentManager.fragments.any { it is BoardContainerFragment } }
        val board = library.parentFragmentManager.fragments.filterIsInstance<BoardContainerFragment>().single()
            .requireArgs<BoardInput>().boardUuid
        assertTrue(board != welcome)
        assertTrue(component.databaseProvider.get().noteDao.selectNotesForBoard(board).executeAsList().isEmpty())
    }

    /** A turned device keeps the plus button open, and back then closes it rather than the library. */
    @Test
    fun backClosesThePlusButtonKeptOpenByARecreate() {
        library().requireView().findViewById<View>(R.id.button_plus_toggle).performClick()
        val activity = controller!!.recreate().get()
        idleUntil { activity.supportFragmentManager.fragments.any { it is LibraryFragment && it.view != null } }
        val library = activity.supportFragmentManager.fragments.filterIsInstance<LibraryFragment>().single()
        assertTrue(library.requireView().findViewById<View>(R.id.button_add_board).isClickable)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(!activity.isFinishing && !library.requireView().findViewById<View>(R.id.button_add_board).isClickable)
    }

    /**
     * The images the import shortcut's picker returns, and an image shared into the app (here a note's picture,
     * whose type the export provider gives), each open the capture preview, which turns them into notes on a new board.
     */
    @Test
    fun pickedAndSharedImagesOpenTheCapturePreview() {
        val library = library()
        val activity = shadowOf(library.requireActivity())
        fun previewed(): Uri? = activity.nextStartedActivityForResult?.intent?.takeIf { it.component?.className == CapturePreviewActivity::class.java.name }
            ?.let { (@Suppress("DEPRECATION") it.getParcelableExtra<Parcelable>("arguments") as Import).uri }
        library.handleIntentData(ImportRequested)
        val picker = activity.nextStartedActivityForResult.intent
        // The picker, then the preview, covers the library until it answers (a covered activity launches nothing new).
        val picked = Uri.parse("content://media/external/images/media/7")
        val picked2 = Uri.parse("content://media/external/images/media/8")
        controller!!.pause().stop()
        activity.receiveResult(picker, Activity.RESULT_OK, Intent().apply { clipData = android.content.ClipData.newRawUri(null, picked).apply { addItem(android.content.ClipData.Item(picked2)) } })
        controller!!.start().resume()
        assertEquals(picked, previewed())
        // Two picked: the second opens once the first preview has answered.
        controller!!.pause().stop().start().resume()
        var second: Uri? = null
        idleUntil { second = previewed(); second != null }
        assertEquals(picked2, second)

        val shared = NoteExport(SyncId(UUID.randomUUID()), UUID.randomUUID()).toUri()
        controller!!.pause().stop().newIntent(Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared)).start().resume()
        var opened: Uri? = null
        idleUntil { opened = previewed(); opened != null }
        assertEquals(shared, opened)
    }

    /** An import error that the camera hands back is shown on the library, as the preview's own. */
    @Test
    fun cameraImportErrorIsShown() {
        val library = library()
        val activity = shadowOf(library.requireActivity())
        library.onCapture()
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("result", Opened))
        idleUntil { library.childFragmentManager.findFragmentByTag("dialog:capturePreviewError") != null }
    }
}
