package com.quaranix.postit.feature.notedetails

import com.quaranix.postit.introShown
import com.quaranix.postit.welcomeBoard
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.DialogInterface
import android.widget.TextView
import com.quaranix.postit.R
import com.quaranix.postit.feature.widget.common.WidgetSettings
import com.quaranix.postit.feature.widget.common.withSettings
import com.quaranix.postit.feature.widget.note.NoteWidgetProvider
import org.robolectric.Shadows.shadowOf
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.di.AppComponent
import notedetails.NoteItemViewHolder
import app.navigation.InitiatedFrom
import app.navigation.NotePicked
import app.navigation.PickNoteDestination
import app.util.NAV_RESULT_KEY
import app.navigation.ShowBoardDestination
import app.navigation2.NoteDetailsDestination
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.idleUntil
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import android.content.Intent
import androidx.emoji2.text.EmojiCompat
import android.net.Uri
import app.navigation.EditNote
import app.navigation.ShowBoard
import app.navigation2.BoardDestination
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import com.quaranix.postit.feature.notedetails.debuginfo.NoteDetailsDebugInfoFragment
import com.quaranix.postit.persistence.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.ItemId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import app.note.SyncState
import app.renderer.OcrClient
import com.quaranix.postit.capture.wordPicture
import org.robolectric.annotation.GraphicsMode
import stubs.ocr.OcrServer
import java.time.Instant
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class NoteDetailsFragmentTest {
    private val component = (RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent
    init { component.introShown() }
    private val database get() = component.databaseProvider.get()
    private var controller: ActivityController<MainActivity>? = null
    private var picked: Any? = null

    @After
    fun tearDown() { controller?.destroy() }

    /** A note of the welcome board opened through the app's navigator, once its notes show. */
    private fun openNote(pickKey: String? = null, fromBoard: Boolean = false, digital: Boolean = false): NoteDetailsFragment {
        val board = component.welcomeBoard().uuid
        val note = database.noteDao.selectNotesForBoard(board).executeAsList().first { it.digitalText.isNullOrEmpty() }.uuid
        // A typed note: its text as the editor stores it.
        if (digital) database.noteQueries.insertOrReplaceNoteEditInfo(note, null, app.geo.TagId(UUID.randomUUID()), app.geo.ResourceId(UUID.randomUUID()),
            "Call Anna", 200f, 60f, 0f, 150f, 150f, 0, 40f, false, app.geo.TextAlignment.CENTER, "kalam")
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        if (fromBoard) {
            activity.appNavigator.navigate(BoardDestination(ShowBoard(board)))
            idleUntil { activity.supportFragmentManager.fragments.any { it is BoardContainerFragment } }
        }
        activity.supportFragmentManager.setFragmentResultListener("pickNote", activity) { _, result -> picked = result.get(NAV_RESULT_KEY) }
        activity.appNavigator.navigate(NoteDetailsDestination(
            if (pickKey != null) PickNoteDestination(pickKey, board, note) else ShowBoardDestination(board, note, InitiatedFrom.BOARD)))
        idleUntil { activity.supportFragmentManager.fragments.any { it is NoteDetailsFragment } }
        val fragment = activity.supportFragmentManager.fragments.single { it is NoteDetailsFragment } as NoteDetailsFragment
        idleUntil { fragment.view != null && fragment.noteAdapter.notes.isNotEmpty() }
        return fragment
    }

    private fun settings() = runBlocking { component.settingsRepositoryProvider.get().awaitCurrent() }

    private fun storedNote(fragment: NoteDetailsFragment, uuid: SyncId = fragment.selectedNoteUuid) =
        database.noteDao.selectNotesForBoard(fragment.viewModel.boardUuid).executeAsList().singleOrNull { it.uuid == uuid }

    private fun isFavorite(fragment: NoteDetailsFragment) =
        database.noteDao.selectNotesForBoard(fragment.viewModel.boardUuid).executeAsList().single { it.uuid == fragment.selectedNoteUuid }.isFavorite

    /** An opened note shows its group's name over its place; its favourite button makes it a favourite, pressed again no more. */
    @Test
    fun favouriteButtonStoresTheFavourite() {
        val fragment = openNote()
        val title = fragment.binding.toolbarTitle.titleBinding
        val note = fragment.noteAdapter.getItemByUuid(fragment.selectedNoteUuid)!!
        // The titles follow the carousel as it is drawn.
        fragment.binding.toolbarTitle.draw(android.graphics.Canvas())
        assertEquals(note.groupName, (title.primaryView as TextView).text.toString())
        assertEquals(fragment.getString(R.string.notedetails_currentNoteIndex_title, fragment.noteAdapter.getPositionByUuid(note.uuid)!! + 1,
            fragment.noteAdapter.notes.size), (title.tertiaryView as TextView).text.toString())
        assertTrue(fragment.binding.actionDelete.drawable != null && fragment.binding.actionEdit.drawable != null)
        // The button shows, and shows the favourite once it is one.
        val star = fragment.binding.actionFavorite
        val shown = star.drawable.current
        star.performClick()
        idleUntil { isFavorite(fragment) && star.drawable.current !== shown &&
            star.contentDescription == fragment.getText(R.string.notedetails_removeFromFavorites_voice) }
        star.performClick()
        idleUntil { !isFavorite(fragment) && star.drawable.current === shown }
    }

    /** The text shown under the note, corrected, is stored as the note's own text when the field is left. */
    @Test
    fun correctedTextIsStored() {
        val fragment = openNote()
        val shown = fragment.noteAdapter.notes.single { it.uuid == fragment.selectedNoteUuid }.displayText
        var holder: NoteItemViewHolder? = null
        idleUntil {
            holder = fragment.binding.recyclerView.findViewHolderForAdapterPosition(fragment.noteAdapter.getPositionByUuid(fragment.selectedNoteUuid)!!) as NoteItemViewHolder?
            holder?.ocrInput?.text?.toString() == shown
        }
        val input = holder!!.ocrInput
        input.requestFocus()
        input.setText("$shown!")
        input.clearFocus()
        idleUntil { storedNote(fragment)?.userProvidedText == "$shown!" }
    }

    /** Deleting asks first; confirming removes the note, and the single-note widget showing it then tells it is deleted. */
    @Test
    fun confirmedDeletionRemovesTheNote() {
        val fragment = openNote()
        val app = RuntimeEnvironment.getApplication()
        runBlocking { component.widgetSettingsRepositoryProvider.get().update { it.withSettings(32, WidgetSettings.Widget.Note(fragment.selectedNoteUuid)) } }
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(32, ComponentName(app, NoteWidgetProvider::class.java))
        val deleted = fragment.selectedNoteUuid
        confirmDeletion(fragment)
        // the selection moves on to the next note once the deletion is shown
        idleUntil { storedNote(fragment, deleted) == null }
        idleUntil { shadowOf(AppWidgetManager.getInstance(app)).getViewFor(32)?.findViewById<TextView>(R.id.error_title)?.text == app.getString(R.string.noteWidget_noteDeleted_title) }
    }

    /** A deleted note's place goes to the note after it; deleting the group's last note goes back to the board. */
    @Test
    fun deletingMovesOnAndTheLastNoteGoesBack() {
        val fragment = openNote(fromBoard = true)
        val activity = fragment.requireActivity()
        repeat(fragment.noteAdapter.notes.size - 1) {
            val left = fragment.noteAdapter.notes.size - 1
            confirmDeletion(fragment)
            idleUntil { fragment.noteAdapter.notes.size == left && fragment.noteAdapter.getItemByUuid(fragment.selectedNoteUuid) != null }
        }
        confirmDeletion(fragment)
        idleUntil { activity.supportFragmentManager.fragments.lastOrNull() is BoardContainerFragment }
    }

    private fun confirmDeletion(fragment: NoteDetailsFragment) {
        fragment.binding.actionDelete.performClick()
        var dialog: AlertDialog? = null
        idleUntil {
            dialog = (fragment.childFragmentManager.findFragmentByTag("dialog:confirmNoteDeletion") as DialogFragment?)?.dialog as AlertDialog?
            dialog != null
        }
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Picking a note answers it under the pick's result key. */
    @Test
    fun pickedNoteIsAnswered() {
        val fragment = openNote(pickKey = "pickNote")
        val note = fragment.selectedNoteUuid
        fragment.binding.actionSelectNote.performClick()
        idleUntil { picked == NotePicked(note) }
    }

    /** A note opened to be picked has no favourite button, which only a browsed note gets working. */
    @Test
    fun pickedNoteShowsNoFavouriteButton() {
        val star = openNote(pickKey = "pickNote").binding.actionFavorite
        idleUntil { star.contentDescription != null }
        assertEquals(android.view.View.GONE, star.visibility)
    }

    /** Transcribing before OCR is approved (its onboarding already seen) asks for approval for the board first; approved, the note is recognised. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun unapprovedOcrAsksForApproval() = recogniseInDetails("TEA", settings = { it.copy(hasShownOcrOnboarding = true, isOcrApproved = false) }) { holder, server ->
        var dialog: AlertDialog? = null
        idleUntil {
            dialog = (holder.listener.childFragmentManager.findFragmentByTag("screen:ocrApproval") as DialogFragment?)?.dialog as AlertDialog?
            dialog != null
        }
        assertTrue(dialog!!.findViewById<TextView>(android.R.id.message)!!.text.contains("Shopping"))
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { holder.ocrInput.text.toString() == "TEA" }
        assertTrue(settings().isOcrApproved)
        assertEquals(1, server.received.size)
    }

    private fun shownFragment(fragment: NoteDetailsFragment) = fragment.requireActivity().supportFragmentManager.fragments.lastOrNull { it.isAdded && it !is NoteDetailsFragment }

    /** Edit opens the note editor on the selected note; text added there and saved shows back in the details, whose "show in board" then goes to the board. */
    @Test
    fun editOpensTheEditorOnTheNote() {
        val fragment = openNote(fromBoard = true)
        val note = fragment.selectedNoteUuid
        fragment.binding.actionEdit.performClick()
        idleUntil { shownFragment(fragment) is NoteEditorFragment }
        val editor = shownFragment(fragment) as NoteEditorFragment
        // No emoji font here: the saved text's emoji are found by their code points.
        EmojiCompat.reset(object : EmojiCompat.Config(EmojiCompat.MetadataRepoLoader { it.onFailed(null) }) {})
        assertEquals(EditNote(fragment.viewModel.boardUuid, note, false), editor.viewModel.input)
        idleUntil { editor.view != null && editor.viewModel.imageLoadJob.isCompleted }
        editor.binding.actionText!!.performClick()
        editor.binding.noteEditor.textContainer.editText.setText("Call Anna")
        editor.binding.noteEditor.textContainer.editText.clearFocus()
        editor.binding.toolbar.menu.performIdentifierAction(R.id.action_save, 0)
        val activity = fragment.requireActivity()
        idleUntil {
            val details = activity.supportFragmentManager.fragments.lastOrNull() as? NoteDetailsFragment
            details?.view != null && details.noteAdapter.getItemByUuid(note)?.displayText == "Call Anna"
        }
        fragment.binding.actionShowInBoard.performClick()
        idleUntil { activity.supportFragmentManager.fragments.lastOrNull() is BoardContainerFragment }
    }

    /** A typed note's text, tapped, opens the editor on the note with its text field. */
    @Test
    fun typedTextOpensTheEditorOnTheText() {
        val fragment = openNote(digital = true)
        val note = fragment.selectedNoteUuid
        var holder: NoteItemViewHolder? = null
        idleUntil {
            holder = fragment.binding.recyclerView.findViewHolderForAdapterPosition(fragment.noteAdapter.getPositionByUuid(note)!!) as NoteItemViewHolder?
            holder?.ocrInput?.visibility == android.view.View.VISIBLE
        }
        holder!!.ocrInput.performClick()
        idleUntil { shownFragment(fragment) is NoteEditorFragment }
        assertEquals(EditNote(fragment.viewModel.boardUuid, note, true), (shownFragment(fragment) as NoteEditorFragment).viewModel.input)
    }

    /** A tap on the shown note's picture hides the text under the notes; another tap shows it again. */
    @Test
    fun tappingThePictureTogglesTheText() {
        val fragment = openNote()
        var holder: NoteItemViewHolder? = null
        idleUntil {
            holder = fragment.binding.recyclerView.findViewHolderForAdapterPosition(fragment.noteAdapter.getPositionByUuid(fragment.selectedNoteUuid)!!) as NoteItemViewHolder?
            holder?.ocrInput?.visibility == android.view.View.VISIBLE
        }
        holder!!.image.performClick()
        idleUntil { holder!!.ocrInput.visibility == android.view.View.GONE }
        holder!!.image.performClick()
        idleUntil { holder!!.ocrInput.visibility == android.view.View.VISIBLE }
    }

    /** Opened from its board, "show in board" goes back to the board. */
    @Test
    fun showInBoardOpensTheBoard() {
        val fragment = openNote(fromBoard = true)
        val show = fragment.binding.actionShowInBoard
        assertEquals(android.view.View.VISIBLE, show.visibility)
        show.performClick()
        idleUntil { fragment.requireActivity().supportFragmentManager.fragments.lastOrNull() is BoardContainerFragment }
    }

    /** Share hands the note's picture, rendered by the app's export provider, to the share chooser. */
    @Test
    fun shareHandsTheNotePictureToTheChooser() {
        val fragment = openNote()
        fragment.binding.toolbar.menu.performIdentifierAction(R.id.action_share, 0)
        val activity = fragment.requireActivity()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }.isNotEmpty())
    }

    /** In developer mode the menu's bug report opens the note's debug info, with a screenshot of the details for its mail. */
    @Test
    fun bugReportOpensTheDebugInfo() {
        runBlocking { component.settingsRepositoryProvider.get().update { it.copy(debug = Settings.Debug()) } }
        val fragment = openNote()
        val item = fragment.binding.toolbar.menu.findItem(R.id.action_bugReport)
        idleUntil { item.isVisible }
        fragment.binding.toolbar.menu.performIdentifierAction(R.id.action_bugReport, 0)
        idleUntil { shownFragment(fragment) is NoteDetailsDebugInfoFragment }
        val screenshot = (shownFragment(fragment) as NoteDetailsDebugInfoFragment).args.screenshot!!
        assertTrue(fragment.requireContext().cacheDir.resolve("temp/${screenshot.temporaryFileName}").length() > 0)
    }

    /**
     * With OCR approved (or the [settings] given) and the stand-in OCR server on (refusing as busy when [busy]), opens a note of a new board whose
     * picture is [word] and presses its OCR button; [check] gets the note's page and the server.
     */
    private fun recogniseInDetails(
        word: String, settings: (Settings) -> Settings = { it.setEnableOcrApprovalPrompt() }, busy: Boolean = false,
        check: (NoteItemViewHolder, OcrServer) -> Unit,
    ) = OcrServer().use { server ->
        if (busy) server.unavailable = 5
        System.setProperty(OcrClient.BASE_URL_PROPERTY, server.baseUrl)
        try {
            runBlocking { component.settingsRepositoryProvider.get().update(settings) }
            val board = ItemId(UUID.randomUUID())
            database.boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Shopping", Instant.now(), null, false, null, null, SyncState.NONE, null, null, null, null, null, null)
            val group = ParcelableUuid2(UUID.randomUUID())
            database.groupDao.insertGroup(group, "List", 300, 200, 10f, 20f, BoardGridMode.GRID, board, null)
            val note = SyncId(UUID.randomUUID())
            database.noteDao.insertNote(note, null, 0, 1f, 2f, 76f, 76f, SizeClass.SIZE_3X3, 0, 1, 0f,
                Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, component.wordPicture(word), DetectMode.GEOMETRIC_ONLY, null, null, group, null, null)
            val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
            activity.appNavigator.navigate(NoteDetailsDestination(ShowBoardDestination(board, note, InitiatedFrom.BOARD)))
            idleUntil { activity.supportFragmentManager.fragments.any { it is NoteDetailsFragment } }
            val fragment = activity.supportFragmentManager.fragments.single { it is NoteDetailsFragment } as NoteDetailsFragment
            var holder: NoteItemViewHolder? = null
            idleUntil {
                holder = fragment.view?.let { fragment.binding.recyclerView.findViewHolderForAdapterPosition(0) as NoteItemViewHolder? }
                holder?.primaryButton?.visibility == android.view.View.VISIBLE
            }
            holder!!.primaryButton.performClick()
            check(holder!!, server)
        } finally {
            System.clearProperty(OcrClient.BASE_URL_PROPERTY)
        }
    }

    /** From note details: with OCR approved, the note's OCR button recognises its word, which then shows under it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun ocrButtonShowsTheRecognisedText() = recogniseInDetails("MILK") { holder, server ->
        idleUntil { holder.ocrInput.text.toString() == "MILK" }
        assertEquals(1, server.received.size)
    }

    /** Retry OCR: a note in which OCR found nothing offers a retry, which sends the note again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun retryOcrSendsTheNoteAgain() = recogniseInDetails("") { holder, server ->
        idleUntil { holder.secondaryButton.visibility == android.view.View.VISIBLE }
        holder.secondaryButton.performClick()
        idleUntil { server.received.size == 2 }
    }

    /** First run: the OCR button shows the onboarding first (seen from then on); turning OCR on there, automatic and approved, recognises the note. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun firstOcrShowsTheOnboardingWhichRecognisesTheNote() = recogniseInDetails("TEA", settings = { it }) { holder, server ->
        val activity = holder.listener.requireActivity()
        var onboarding: com.quaranix.postit.feature.ocr.OcrOnboardingFragment? = null
        idleUntil {
            onboarding = activity.supportFragmentManager.fragments.lastOrNull() as? com.quaranix.postit.feature.ocr.OcrOnboardingFragment
            onboarding?.view != null
        }
        onboarding!!.requireView().findViewById<android.view.View>(R.id.enable).performClick()
        idleUntil { database.noteDao.selectNotesForBoard(holder.listener.viewModel.boardUuid).executeAsOne().detectedText == "TEA" }
        assertEquals(listOf(true, true, true), settings().let { listOf(it.hasShownOcrOnboarding, it.performOcrAutomatically, it.isOcrApproved) })
        assertEquals(1, server.received.size)
    }

    /** A failed OCR run (the service busy) shows the OCR error dialog of a service error. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun failedOcrShowsTheErrorDialog() = recogniseInDetails("MILK", busy = true) { holder, _ ->
        var dialog: AlertDialog? = null
        idleUntil {
            dialog = (holder.listener.childFragmentManager.findFragmentByTag("dialog:ocrErrorDialog") as DialogFragment?)?.dialog as AlertDialog?
            dialog != null
        }
        assertEquals(holder.listener.getString(R.string.ocr_serviceError_title), dialog!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
    }
}
