package com.quaranix.postit.feature.board

import android.content.DialogInterface
import app.navigation.CaptureArguments
import org.robolectric.Shadows.shadowOf
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.di.AppComponent
import app.navigation.ShowBoard
import app.geo.BoardGridMode
import app.navigation2.BoardDestination
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.inputmethod.EditorInfo
import app.navigation.Opened
import app.navigation.Import
import com.quaranix.postit.introShown
import com.quaranix.postit.feature.capturepreview.CapturePreviewActivity
import com.quaranix.postit.MainActivity
import com.quaranix.postit.R
import com.quaranix.postit.feature.export.ExportBoardFragment
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.idleUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import app.navigation.AddNoteToBoard
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class BoardFragmentTest {
    private val component = (RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent
    init { component.introShown() }
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() { controller?.destroy() }

    /** The welcome board opened through the app's navigator: the board screen once its board is bound. */
    private fun openWelcomeBoard(): Pair<BoardFragment, Int> {
        runBlocking { component.welcomeBoardInitializerProvider.get().job.await() }
        val id = component.databaseProvider.get().boardQueries.selectAll(false).executeAsList().first().uuid
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        activity.appNavigator.navigate(BoardDestination(ShowBoard(id)))
        idleUntil { activity.supportFragmentManager.fragments.any { it is BoardContainerFragment } }
        val container = activity.supportFragmentManager.fragments.single { it is BoardContainerFragment }
        val board = container.childFragmentManager.fragments.single() as BoardFragment
        idleUntil { board.boardView != null }
        return board to component.databaseProvider.get().groupDao.selectByBoard(id).executeAsList().size
    }

    /** An opened board shows a view for each of its stored groups and notes. */
    @Test
    fun openedBoardShowsItsGroupsAndNotes() {
        val (board, groups) = openWelcomeBoard()
        assertEquals(groups, board.boardView!!.groupViews.size)
        val notes = component.databaseProvider.get().noteDao.selectNotesForBoard(board.boardUuid).executeAsList().size
        assertEquals(notes, board.boardView!!.groupViews.values.sumOf { it.noteView.noteViews.size })
    }

    /** A note on the board is drawn in its picture's own colours (the outline's paint, which draws it, does not fade it). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun notesAreDrawnInTheirPicturesColours() {
        val (board, _) = openWelcomeBoard()
        val note = board.boardView!!.groupViews.values.first().noteView.noteViews.values.first()
        idleUntil { note.bitmap != null && note.width > 0 }
        val drawn = android.graphics.Bitmap.createBitmap(note.width, note.height, android.graphics.Bitmap.Config.ARGB_8888)
        note.draw(android.graphics.Canvas(drawn))
        val picture = note.bitmap!!
        assertEquals(picture.getPixel(picture.width / 4, picture.height / 4), drawn.getPixel(note.width / 4, note.height / 4))
    }

    /** A group's name shows on the board: its centred line is scrolled into the title's view. */
    @Test
    fun groupTitleShowsItsName() {
        val (board, _) = openWelcomeBoard()
        val title = board.boardView!!.groupViews.values.first().controller
        val left = { title.layout.getLineLeft(0) - title.scrollX }
        idleUntil { left() >= 0 && left() + title.layout.getLineWidth(0) <= title.width - title.totalPaddingLeft - title.totalPaddingRight }
    }

    /** The plus button's add note opens the note editor for a new note on this board. */
    @Test
    fun addNoteOpensTheEditorForTheBoard() {
        val (board, _) = openWelcomeBoard()
        board.binding.plusButton.findViewById<android.view.View>(R.id.button_add_note).performClick()
        val fragments = board.requireActivity().supportFragmentManager
        // It shows once its enter transition has run (not left at alpha 0).
        idleUntil { fragments.fragments.any { it is NoteEditorFragment && it.view?.alpha == 1f } }
        assertEquals(AddNoteToBoard(board.boardUuid, null), (fragments.fragments.single { it is NoteEditorFragment } as NoteEditorFragment).viewModel.input)
    }

    /** The board's actions sheet, opened by the container's overflow button. */
    private fun openBoardActions(board: BoardFragment): BoardActionsBottomSheetDialogFragment {
        val container = board.requireParentFragment() as BoardContainerFragment
        container.binding.toolbar.menu.performIdentifierAction(R.id.action_overflow, 0)
        var sheet: BoardActionsBottomSheetDialogFragment? = null
        idleUntil {
            sheet = container.childFragmentManager.fragments.singleOrNull { it is BoardActionsBottomSheetDialogFragment } as BoardActionsBottomSheetDialogFragment?
            sheet?.view != null
        }
        return sheet!!
    }

    /** The actions sheet's new group puts an empty group on the board. */
    @Test
    fun actionsSheetCreatesAGroup() {
        val (board, groups) = openWelcomeBoard()
        openBoardActions(board).binding.createGroup.performClick()
        idleUntil { board.boardView!!.groupViews.size == groups + 1 }
    }

    /** The actions sheet's transcribe asks for the OCR approval first. */
    @Test
    fun actionsSheetTranscribeAsksForApproval() {
        val (board, _) = openWelcomeBoard()
        val sheet = openBoardActions(board)
        idleUntil { sheet.binding.ocrButton.isEnabled && sheet.binding.ocrButton.hasOnClickListeners() }
        sheet.binding.ocrButton.performClick()
        idleUntil { sheet.childFragmentManager.findFragmentByTag("screen:ocrApproval") != null }
    }

    /** The actions sheet's duplicate asks first; confirmed, the library holds a copy of the board. */
    @Test
    fun actionsSheetDuplicatesTheBoardOnceConfirmed() {
        val (board, _) = openWelcomeBoard()
        openBoardActions(board).binding.duplicateBoard.performClick()
        val container = board.requireParentFragment()
        var dialog: AlertDialog? = null
        idleUntil {
            dialog = (container.childFragmentManager.findFragmentByTag("dialog:duplicateBoard") as DialogFragment?)?.dialog as AlertDialog?
            dialog != null
        }
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { component.databaseProvider.get().boardQueries.selectAll(false).executeAsList().size == 2 }
    }

    /** A group's title, tapped and edited on the board, is stored trimmed once it loses focus. */
    @Test
    fun renamedGroupIsStored() {
        val (board, _) = openWelcomeBoard()
        val (group, layout) = board.boardView!!.groupViews.entries.first()
        layout.controller.performClick()
        layout.controller.setText(" Ideas ")
        layout.controller.clearFocus()
        val groups = component.databaseProvider.get().groupDao.selectByBoard(board.boardViewModel.boardUuid)
        idleUntil { groups.executeAsList().single { it.uuid == group }.name == "Ideas" }
    }

    /** Taps the group of [layout], then the entry [id] of the popup that opens. */
    private fun tapGroupPopupItem(board: BoardFragment, layout: app.board4.BoardNoteLayout, id: Int) {
        layout.noteView.performClick()
        board.boardView!!.popupHolder.popupWindow!!.contentView.findViewById<android.view.View>(id).performClick()
    }

    /**
     * A tapped group's popup arranges it in another layout type; open when the board stops, it opens again when
     * it starts, and once closed the previewed type is stored.
     */
    @Test
    fun groupPopupOpensAgainAfterAStop() {
        val (board, _) = openWelcomeBoard()
        val (group, layout) = board.boardView!!.groupViews.entries.first()
        val type = if (layout.noteView.group.layoutType == BoardGridMode.GRID) BoardGridMode.FREE_FORM else BoardGridMode.GRID
        tapGroupPopupItem(board, layout, if (type == BoardGridMode.GRID) R.id.group_layout_grid else R.id.group_layout_free_form)
        controller!!.pause().stop().start().resume()
        idleUntil { board.boardView!!.popupHolder.popupWindow?.isShowing == true }
        board.boardView!!.popupHolder.popupWindow!!.dismiss()
        val groups = component.databaseProvider.get().groupDao.selectByBoard(board.boardUuid)
        idleUntil { groups.executeAsList().single { it.uuid == group }.layoutType == type }
    }

    /** A group's title note removed from its popup is no longer stored as its title. */
    @Test
    fun groupPopupRemovesTheTitleNote() {
        runBlocking { component.welcomeBoardInitializerProvider.get().job.await() }
        val database = component.databaseProvider.get()
        // One of the welcome board's notes stands as its group's title.
        val note = database.noteDao.selectNotesForBoard(database.boardQueries.selectAll(false).executeAsList().first().uuid).executeAsList().first()
        database.groupDao.insertGroupTitleNote(note.groupUuid, "Title", note.width, note.height, note.sizeClass,
            app.geo.Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, note.contentImageUuid, note.enhancementMethod, null, null, null)
        val (board, _) = openWelcomeBoard()
        val group = note.groupUuid
        val layout = board.boardView!!.groupViews.getValue(group)
        tapGroupPopupItem(board, layout, R.id.group_clear_title_note)
        board.boardView!!.popupHolder.popupWindow?.dismiss()
        val title = component.databaseProvider.get().groupDao.getForGroup(group)
        idleUntil { title.executeAsOneOrNull() == null }
    }

    /** A group deleted from its popup, once confirmed, leaves the stored board. */
    @Test
    fun groupPopupDeletesTheGroupOnceConfirmed() {
        val (board, _) = openWelcomeBoard()
        val (group, layout) = board.boardView!!.groupViews.entries.first()
        tapGroupPopupItem(board, layout, R.id.group_delete)
        var dialog: AlertDialog? = null
        idleUntil {
            dialog = (board.childFragmentManager.findFragmentByTag("dialog:deleteGroup") as DialogFragment?)?.dialog as AlertDialog?
            dialog != null
        }
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val groups = component.databaseProvider.get().groupDao.selectByBoard(board.boardUuid)
        idleUntil { groups.executeAsList().none { it.uuid == group } }
    }

    /** The board's name, tapped in the top bar and edited, is stored once done. */
    @Test
    fun renamedBoardIsStored() {
        val (board, _) = openWelcomeBoard()
        val container = board.requireParentFragment() as BoardContainerFragment
        container.binding.toolbarTitle.performClick()
        // The field lies over the top bar's title.
        val top = { view: android.view.View -> IntArray(2).also(view::getLocationInWindow)[1] }
        idleUntil { container.binding.nameInput.isLaidOut && top(container.binding.nameInput) < top(container.binding.toolbar) + container.binding.toolbar.height }
        container.binding.nameInput.setText(" Plans ")
        container.binding.nameInput.onEditorAction(EditorInfo.IME_ACTION_DONE)
        val name = component.databaseProvider.get().boardQueries.selectName(board.boardUuid)
        idleUntil { name.executeAsOne() == "Plans" }
        assertEquals("Plans", container.binding.name.text.toString())
        // a change for the sync to upload
        idleUntil { component.databaseProvider.get().boardQueries.selectByUuid(board.boardUuid).executeAsOne().syncState == app.note.SyncState.AWAITING_SYNC }
    }

    /** The top bar's up button stays while the rename field holds a blank name; back leaves the board for the library. */
    @Test
    fun upStaysOnABlankNameAndBackLeavesTheBoard() {
        val (board, _) = openWelcomeBoard()
        val activity = board.requireActivity()
        val container = board.requireParentFragment() as BoardContainerFragment
        container.binding.toolbarTitle.performClick()
        container.binding.nameInput.setText(" ")
        val toolbar = container.binding.toolbar
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is android.widget.ImageButton }.performClick()
        idleUntil { container.requireView().findViewById<android.view.View>(R.id.error_container).isShown }
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil { activity.supportFragmentManager.fragments.none { it is BoardContainerFragment } }
    }

    /** Share in the board's top bar opens the export screen for this board. */
    @Test
    fun shareOpensTheExportScreen() {
        val (board, _) = openWelcomeBoard()
        val container = board.requireParentFragment() as BoardContainerFragment
        container.binding.toolbar.menu.performIdentifierAction(R.id.action_share, 0)
        idleUntil { board.requireActivity().supportFragmentManager.fragments.any { it is ExportBoardFragment && it.view != null } }
    }

    /** The plus button's import (its capture button, without a camera) previews each picked image for this board, one after the other. */
    @Test
    fun importedImagesArePreviewedForTheBoard() {
        val (board, _) = openWelcomeBoard()
        val shadow = shadowOf(board.requireActivity())
        board.binding.plusButton.findViewById<android.view.View>(R.id.button_capture).performClick()
        idleUntil { shadow.peekNextStartedActivityForResult() != null }
        val image = Uri.parse("content://media/images/1")
        val image2 = Uri.parse("content://media/images/2")
        // The picker covers the board, which pauses (so the activity takes a new launch), as on a device.
        controller!!.pause()
        val picked = Intent().apply { clipData = android.content.ClipData.newRawUri(null, image).apply { addItem(android.content.ClipData.Item(image2)) } }
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, picked)
        controller!!.resume()
        for (expected in listOf(image, image2)) {
            idleUntil { shadow.peekNextStartedActivityForResult() != null }
            val preview = shadow.nextStartedActivityForResult.intent
            assertEquals(CapturePreviewActivity::class.java.name, preview.component!!.className)
            assertEquals(Import(expected, board.boardViewModel.boardUuid), preview.getParcelableExtra<Import>("arguments"))
            // The preview covers the board until it answers; the next image waits for that.
            controller!!.pause().stop().start().resume()
        }
    }

    /** The plus button's capture opens the capture screen for this board; an import error it hands back is shown on the board. */
    @Test
    fun captureOpensTheCaptureScreenAndShowsItsImportError() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true)
        val (board, _) = openWelcomeBoard()
        val shadow = shadowOf(board.requireActivity())
        board.binding.plusButton.findViewById<android.view.View>(R.id.button_capture).performClick()
        idleUntil { shadow.peekNextStartedActivityForResult() != null }
        val intent = shadow.nextStartedActivityForResult.intent
        assertEquals("com.quaranix.postit.feature.capture.CaptureActivity", intent.component!!.className)
        assertEquals(board.boardViewModel.boardUuid, intent.getParcelableExtra<CaptureArguments>("arguments")!!.board)
        shadow.receiveResult(intent, Activity.RESULT_OK, Intent().putExtra("result", Opened))
        idleUntil { board.childFragmentManager.findFragmentByTag("dialog:capturePreviewError") != null }
    }

    /** A board removed (as a sync removes it) while it is shown closes its screen. */
    @Test
    fun deletedBoardClosesItsScreen() {
        val (board, _) = openWelcomeBoard()
        val activity = board.requireActivity()
        component.databaseProvider.get().boardQueries.deleteBoards(listOf(board.boardUuid))
        idleUntil { activity.supportFragmentManager.fragments.none { it is BoardContainerFragment } }
    }
}
