package com.quaranix.postit.feature.notedetails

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

@RunWith(RobolectricTestRunner::class)
class NoteDetailsFragmentTest {
    private val component = (RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent
    private val database get() = component.databaseProvider.get()
    private var controller: ActivityController<MainActivity>? = null
    private var picked: Any? = null

    @After
    fun tearDown() { controller?.destroy() }

    /** A note of the welcome board opened through the app's navigator, once its notes show. */
    private fun openNote(pickKey: String? = null): NoteDetailsFragment {
        val board = component.welcomeBoard().uuid
        val note = database.noteDao.selectNotesForBoard(board).executeAsList().first { it.digitalText.isNullOrEmpty() }.uuid
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        activity.supportFragmentManager.setFragmentResultListener("pickNote", activity) { _, result -> picked = result.get(NAV_RESULT_KEY) }
        activity.appNavigator.navigate(NoteDetailsDestination(
            if (pickKey != null) PickNoteDestination(pickKey, board, note) else ShowBoardDestination(board, note, InitiatedFrom.BOARD)))
        idleUntil { activity.supportFragmentManager.fragments.any { it is NoteDetailsFragment } }
        val fragment = activity.supportFragmentManager.fragments.single { it is NoteDetailsFragment } as NoteDetailsFragment
        idleUntil { fragment.view != null && fragment.noteAdapter.notes.isNotEmpty() }
        return fragment
    }

    private fun storedNote(fragment: NoteDetailsFragment) =
        database.noteDao.selectNotesForBoard(fragment.viewModel.boardUuid).executeAsList().singleOrNull { it.uuid == fragment.selectedNoteUuid }

    private fun isFavorite(fragment: NoteDetailsFragment) =
        database.noteDao.selectNotesForBoard(fragment.viewModel.boardUuid).executeAsList().single { it.uuid == fragment.selectedNoteUuid }.isFavorite

    /** J11: the favourite button of an opened note makes it a favourite. */
    @Test
    fun favouriteButtonStoresTheFavourite() {
        val fragment = openNote()
        fragment.binding.actionFavorite.performClick()
        idleUntil { isFavorite(fragment) }
    }

    /** J12: the text shown under the note, corrected, is stored as the note's own text when the field is left. */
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
        fragment.binding.actionDelete.performClick()
        var dialog: AlertDialog? = null
        idleUntil {
            dialog = (fragment.childFragmentManager.findFragmentByTag("dialog:confirmNoteDeletion") as DialogFragment?)?.dialog as AlertDialog?
            dialog != null
        }
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { storedNote(fragment) == null }
        idleUntil { shadowOf(AppWidgetManager.getInstance(app)).getViewFor(32)?.findViewById<TextView>(R.id.error_title)?.text == app.getString(R.string.noteWidget_noteDeleted_title) }
    }

    /** Picking a note answers it under the pick's result key. */
    @Test
    fun pickedNoteIsAnswered() {
        val fragment = openNote(pickKey = "pickNote")
        val note = fragment.selectedNoteUuid
        fragment.binding.actionSelectNote.performClick()
        idleUntil { picked == NotePicked(note) }
    }

    /** Transcribing before OCR is approved (its onboarding already seen) asks for approval first. */
    @Test
    fun unapprovedOcrAsksForApproval() {
        runBlocking { component.settingsRepositoryProvider.get().update { it.copy(hasShownOcrOnboarding = true, isOcrApproved = false) } }
        val fragment = openNote()
        fragment.startedScope.launch { fragment.runOcr(fragment.selectedNoteUuid, true) }
        idleUntil { fragment.childFragmentManager.findFragmentByTag("screen:ocrApproval") != null }
    }
}
