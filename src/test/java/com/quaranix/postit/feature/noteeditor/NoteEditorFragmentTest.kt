package com.quaranix.postit.feature.noteeditor

import com.quaranix.postit.introShown
import com.quaranix.postit.welcomeBoard
import android.graphics.Bitmap
import android.graphics.Color
import androidx.emoji2.text.EmojiCompat
import app.content.ContentScaleMode
import app.content.NoteColor
import app.di.AppComponent
import app.geo.SizeClass
import app.geo.TextAlignment
import app.navigation.AddNoteToBoard
import app.drawing.NoteLayer
import app.navigation.NoteEditArguments
import app.navigation.CreateNote
import app.navigation.EditNote
import app.note.TextElement
import app.noteeditor.NoteEditorOutput
import com.quaranix.postit.PostItApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import app.navigation2.NoteEditorDestination
import com.quaranix.postit.MainActivity
import com.quaranix.postit.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import android.view.KeyEvent
import android.view.MotionEvent
import android.os.SystemClock
import com.quaranix.postit.R
import org.junit.Test
import androidx.test.platform.app.InstrumentationRegistry
import app.renderer.OcrClient
import com.quaranix.postit.persistence.settings.withAutomaticOcrEnabled
import org.robolectric.annotation.GraphicsMode
import stubs.ocr.OcrServer
import app.core.feature.input.peripheral.PeripheralManager
import app.core.feature.input.peripheral.PeripheralManager.Peripheral.Pointer.Position
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlin.math.roundToInt
import android.view.View
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import app.noteeditor.EditorMode
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class NoteEditorFragmentTest {
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() { controller?.destroy() }

    /** The library's plus button, "add note", opens the note editor for a note on a new board; done shows the library again. */
    @Test
    fun libraryPlusButtonOpensTheEditor() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        idleUntil { activity.supportFragmentManager.fragments.any { it is com.quaranix.postit.feature.library.LibraryFragment && it.view != null } }
        activity.findViewById<View>(R.id.button_plus_toggle).performClick()
        activity.findViewById<View>(R.id.button_add_note).performClick()
        idleUntil { activity.supportFragmentManager.fragments.any { it is NoteEditorFragment && it.view?.alpha == 1f } }
        val editor = activity.supportFragmentManager.fragments.single { it is NoteEditorFragment } as NoteEditorFragment
        assertEquals(CreateNote(false), editor.viewModel.input)
        // Opening the editor is a step forward: its shared-axis transition plays forward.
        assertTrue((editor.enterTransition as com.google.android.material.transition.MaterialSharedAxis).isForward)
        editor.binding.toolbar.menu.performIdentifierAction(R.id.action_save, 0)
        idleUntil { activity.supportFragmentManager.fragments.singleOrNull()?.run { isResumed && view?.alpha == 1f } == true }
    }

    private val component = (RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent
    init { component.introShown() }
    private val database = component.databaseProvider.get()

    @Suppress("UNCHECKED_CAST")
    private fun welcomeBoard() =
        component.welcomeBoard().uuid

    /** Opens the editor through the app's navigator and saves what its view hands over: text, colour, drawing. */
    private fun saveThroughEditor(input: NoteEditArguments, text: String, color: NoteColor, edit: (NoteEditorFragment) -> Unit = {}): NoteEditorFragment {
        // No emoji font here: the text's emoji are found by their code points.
        EmojiCompat.reset(object : EmojiCompat.Config(EmojiCompat.MetadataRepoLoader { it.onFailed(null) }) {})
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        activity.appNavigator.navigate(NoteEditorDestination(input))
        idleUntil { activity.supportFragmentManager.fragments.any { it is NoteEditorFragment } }
        val editor = activity.supportFragmentManager.fragments.single { it is NoteEditorFragment } as NoteEditorFragment
        edit(editor)
        val element = TextElement(text, 150f, 150f, 40f, 200f, 60f, 0f, false, Color.BLACK, TextAlignment.CENTER, "kalam")
        val image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        val output = NoteEditorOutput(SizeClass.SIZE_3X3, SizeClass.SIZE_3X3, ContentScaleMode.FIT, color.colorInt, color, image, image, element)
        val saving = CoroutineScope(Dispatchers.Default).async { editor.viewModel.finishNote(output) }
        idleUntil { saving.isCompleted }
        runBlocking { saving.await() }
        return editor
    }

    /** A note typed in the editor for a board, in another colour, is on that board in the database once saved. */
    @Test
    fun savedNoteReachesTheDatabase() {
        val board = welcomeBoard()
        val before = database.noteDao.selectNotesForBoard(board).executeAsList().map { it.uuid }
        val editor = saveThroughEditor(AddNoteToBoard(board, null), "Call Anna", NoteColor.LIME)
        idleUntil { database.noteDao.selectNotesForBoard(board).executeAsList().any { it.uuid !in before } }
        val note = database.noteDao.selectNotesForBoard(board).executeAsList().single { it.uuid !in before }
        assertEquals(NoteColor.LIME.colorInt, note.backgroundColor)
        assertEquals("Call Anna", database.noteQueries.selectByNote(note.uuid).executeAsOne().text)
        assertEquals(listOf(note.uuid), editor.viewModel.createdNoteUuids)
    }

    /** The favourites widget's "+" (CREATE_NOTE post-it:/notes?favorite=true): the new note is a favourite. */
    @Test
    fun noteFromTheFavoritesWidgetIsAFavorite() {
        val note = saveThroughEditor(CreateNote(true), "Milk", NoteColor.LIME).viewModel.createdNoteUuids.single()
        idleUntil { database.noteDao.queryByUuid(note).executeAsOneOrNull()?.favoriteTimestamp != null }
    }

    /** "Edit text" (EditNote with editText, here by its EDIT_NOTE link) opens the note with its text field shown for typing. */
    @Test
    fun editTextOpensTheNoteWithItsTextField() {
        val board = welcomeBoard()
        val editor = openEditor(EditNote(board, database.noteDao.selectNotesForBoard(board).executeAsList().first().uuid, true), byLink = true)
        idleUntil { editor.binding.noteEditor.textContainer.editText.run { isSelected && visibility == android.view.View.VISIBLE } }
    }

    /** An edited note keeps its place and takes the new image, colour and text; no note is added. */
    @Test
    fun editedNoteIsUpdatedInPlace() {
        val board = welcomeBoard()
        val notes = database.noteDao.selectNotesForBoard(board).executeAsList()
        val note = notes.first()
        saveThroughEditor(EditNote(board, note.uuid, true), "Renamed", NoteColor.LIME) {
            // The note as NoteViewLoader puts it in the drawer.
            it.viewModel.undoRedo.pushState(NoteLayer(note.sizeClass, noteColor = note.backgroundColor ?: 0))
        }
        idleUntil { database.noteQueries.selectByNote(note.uuid).executeAsOneOrNull()?.text == "Renamed" }
        val saved = database.noteDao.selectNotesForBoard(board).executeAsList()
        assertEquals(notes.size, saved.size)
        val updated = saved.single { it.uuid == note.uuid }
        assertEquals(NoteColor.LIME.colorInt, updated.backgroundColor)
        assertNotEquals(note.contentImageUuid, updated.contentImageUuid)
        assertEquals(note.groupUuid, updated.groupUuid)
    }

    /** Opens the editor as the app does (through its new-note link when [byLink]) and waits for its view and the loaded note. */
    private fun openEditor(input: NoteEditArguments, byLink: Boolean = false): NoteEditorFragment {
        EmojiCompat.reset(object : EmojiCompat.Config(EmojiCompat.MetadataRepoLoader { it.onFailed(null) }) {})
        val link = Intent("com.quaranix.postit.intent.action.${if (input is EditNote) "EDIT_NOTE" else "CREATE_NOTE"}", input.toUri())
        val activity = Robolectric.buildActivity(MainActivity::class.java, link.takeIf { byLink }).also { controller = it }.setup().get()
        if (!byLink) activity.appNavigator.navigate(NoteEditorDestination(input))
        idleUntil { (activity.supportFragmentManager.fragments.singleOrNull { it is NoteEditorFragment } as NoteEditorFragment?)?.view != null }
        val editor = activity.supportFragmentManager.fragments.single { it is NoteEditorFragment } as NoteEditorFragment
        idleUntil { editor.viewModel.imageLoadJob.isCompleted }
        return editor
    }

    /** The editor opened for a new note on the welcome board (by the link for its first group when [inGroup]), with "Call Anna" typed in its text. */
    private inner class TypedNote(inGroup: Boolean = false) {
        val board = welcomeBoard()
        private val before = database.noteDao.selectNotesForBoard(board).executeAsList().map { it.uuid }
        val group = database.noteDao.selectNotesForBoard(board).executeAsList().first().groupUuid.takeIf { inGroup }
        val editor = openEditor(AddNoteToBoard(board, group), byLink = inGroup)
        val text = editor.binding.noteEditor.textContainer

        init {
            editor.binding.actionText!!.performClick()
            text.editText.setText("Call Anna")
        }

        /** Presses done and gives the note it added to the board. */
        fun save(): app.notes2.SelectNotesForBoard {
            editor.binding.toolbar.menu.performIdentifierAction(R.id.action_save, 0)
            idleUntil { database.noteDao.selectNotesForBoard(board).executeAsList().any { it.uuid !in before } }
            return database.noteDao.selectNotesForBoard(board).executeAsList().single { it.uuid !in before }
        }
    }

    /** Through the view: text typed in the editor, a colour picked on its picker, done: the note is on the board. */
    @Test
    fun typedNoteIsSavedThroughTheView() {
        val typed = TypedNote()
        val editor = typed.editor
        typed.text.editText.clearFocus()
        editor.binding.actionRotate!!.performClick()
        assertTrue(editor.viewModel.undoRedo.currentState.isQuarterTurn)

        val picker = editor.binding.colorPicker
        editor.binding.actionColor!!.performClick()
        picker.jumpDrawablesToCurrentState()
        // The picker starts hidden: its swatches are placed once it is laid out.
        idleUntil { picker.isLaidOut }
        // The swatch's centre where the open picker shows it (its own rotation about the arc).
        val swatch = picker.getChildAt(NoteColor.values().indexOf(NoteColor.LIME))
        val centre = floatArrayOf(swatch.width / 2f, swatch.height / 2f).also { swatch.matrix.mapPoints(it) }
        val time = SystemClock.uptimeMillis()
        val x = swatch.left + centre[0]
        val y = swatch.top + centre[1]
        picker.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        picker.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
        assertEquals(NoteColor.LIME.colorInt, editor.viewModel.undoRedo.currentState.noteColor)
        // Undo takes the colour back, redo brings it again.
        editor.binding.actionUndo.performClick()
        assertNotEquals(NoteColor.LIME.colorInt, editor.viewModel.undoRedo.currentState.noteColor)
        editor.binding.actionRedo.performClick()
        assertEquals(NoteColor.LIME.colorInt, editor.viewModel.undoRedo.currentState.noteColor)
        // A click on a swatch (keyboard, accessibility) commits its colour as a touch does; undo takes it back.
        editor.binding.actionColor!!.performClick()
        picker.getChildAt(NoteColor.values().indexOf(NoteColor.AQUA_SPLASH)).performClick()
        assertEquals(NoteColor.AQUA_SPLASH.colorInt, editor.viewModel.undoRedo.currentState.noteColor)
        editor.binding.actionUndo.performClick()

        val note = typed.save()
        assertEquals(NoteColor.LIME.colorInt, note.backgroundColor)
        assertEquals("Call Anna", database.noteQueries.selectByNote(note.uuid).executeAsOne().text)
    }

    /** On a touch screen: text typed in a new note outlives a colour picked while typing, and a stroke drawn while typing on, and is saved. */
    @Test
    fun textTypedOnATouchScreenOutlivesAColourAndAStroke() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val typed = TypedNote()
        typed.editor.binding.actionColor!!.performClick()
        typed.editor.binding.colorPicker.getChildAt(NoteColor.values().indexOf(NoteColor.LIME)).performClick()
        typed.text.editText.append(" at 5")
        drawStroke(typed.editor.binding.noteEditor)
        val note = typed.save()
        assertEquals(NoteColor.LIME.colorInt, note.backgroundColor)
        assertEquals("Call Anna at 5", database.noteQueries.selectByNote(note.uuid).executeAsOne().text)
    }

    /** For a group (its new-note link): the saved note goes into that group, laid out after its notes. */
    @Test
    fun noteAddedForAGroupLandsInIt() {
        val typed = TypedNote(inGroup = true)
        val others = database.noteDao.selectNotesForBoard(typed.board).executeAsList().filter { it.groupUuid == typed.group }
        val note = typed.save()
        idleUntil { database.noteDao.queryByUuid(note.uuid).executeAsOne().groupUuid == typed.group }
        val created = typed.editor.viewModel.createdGroupUuid
        assertTrue(database.groupDao.selectByBoard(typed.board).executeAsList().none { it.uuid == created })
        val merged = database.noteDao.selectNotesForBoard(typed.board).executeAsList().single { it.uuid == note.uuid }
        assertTrue(others.all { it.layoutIndex < merged.layoutIndex })
    }

    /** The list button puts its style's markers before the selected lines, in place of the ones they had. */
    @Test
    fun listButtonMarksTheSelectedLines() {
        val editor = openEditor(CreateNote(false))
        val field = editor.binding.noteEditor.textContainer.editText
        editor.binding.actionText!!.performClick()
        field.setText("a\nb")
        field.selectAll()
        val listButton = editor.binding.textToolsBar.binding.actionListStyle
        listButton.performClick()
        assertEquals("1.\u00a0a\n2.\u00a0b", field.text.toString())
        listButton.performClick()
        assertEquals("\u2022\u00a0a\n\u2022\u00a0b", field.text.toString())
    }

    /** Quick add: the note is saved and the editor opens again, empty, for another note on the same board and in the same group. */
    @Test
    fun quickAddSavesAndOpensAnotherNote() {
        val board = welcomeBoard()
        val before = database.noteDao.selectNotesForBoard(board).executeAsList().map { it.uuid }
        val group = database.noteDao.selectNotesForBoard(board).executeAsList().first().groupUuid
        val first = openEditor(AddNoteToBoard(board, group))
        first.binding.actionText!!.performClick()
        first.binding.noteEditor.textContainer.editText.setText("First")
        first.binding.actionQuickAdd.performClick()
        val activity = first.requireActivity()
        idleUntil { activity.supportFragmentManager.fragments.any { it is NoteEditorFragment && it !== first && it.view != null } }
        val second = activity.supportFragmentManager.fragments.single { it is NoteEditorFragment } as NoteEditorFragment
        assertEquals(AddNoteToBoard(board, group), second.viewModel.input)
        val added = database.noteDao.selectNotesForBoard(board).executeAsList().single { it.uuid !in before }
        assertEquals("First", database.noteQueries.selectByNote(added.uuid).executeAsOne().text)
    }

    /** Drawing: a finger drawn across the note leaves a pen stroke in the note's drawing. */
    @Test
    fun aStrokeDrawnOnTheNoteIsInItsDrawing() {
        val editor = openEditor(CreateNote(false))
        val note = editor.binding.noteEditor
        idleUntil { note.height > 0 }
        drawStroke(note)
        assertTrue(editor.viewModel.undoRedo.currentState.drawLayer.hasContent())
        assertTrue(editor.viewModel.undoRedo.canUndo())
    }

    /** Draws a stroke across the note, by finger, or by the S Pen with [buttonState] pressed. */
    private fun drawStroke(note: View, buttonState: Int = 0) {
        val time = SystemClock.uptimeMillis()
        val tool = if (buttonState == 0) MotionEvent.TOOL_TYPE_FINGER else MotionEvent.TOOL_TYPE_STYLUS
        val pointer = arrayOf(MotionEvent.PointerProperties().apply { id = 0; toolType = tool })
        for ((step, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            val at = arrayOf(MotionEvent.PointerCoords().apply { x = 20f + 50f * step; y = 60f + 20f * step })
            note.dispatchTouchEvent(MotionEvent.obtain(time, time + 10L * step, action, 1, pointer, at, 0, buttonState, 1f, 1f, 0, 0, 0, 0))
        }
    }

    /** A turned device (the activity made again) keeps the note being drawn, and its typed text. */
    @Test
    fun recreatedEditorKeepsTheNote() {
        val first = openEditor(CreateNote(false))
        idleUntil { first.binding.noteEditor.height > 0 }
        drawStroke(first.binding.noteEditor)
        first.binding.actionText!!.performClick()
        first.binding.noteEditor.textContainer.editText.setText("Call Anna")
        first.binding.noteEditor.textContainer.editText.clearFocus()
        controller!!.recreate()
        val activity = controller!!.get()
        idleUntil { (activity.supportFragmentManager.fragments.singleOrNull { it is NoteEditorFragment } as NoteEditorFragment?)?.view != null }
        val editor = activity.supportFragmentManager.fragments.single { it is NoteEditorFragment } as NoteEditorFragment
        assertTrue(editor.viewModel.undoRedo.currentState.drawLayer.hasContent())
        assertEquals("Call Anna", editor.binding.noteEditor.textContainer.editText.text.toString())
    }

    /** Brush sizes: the eraser picked in the tools row takes the slider's largest size (45), and erases. */
    @Test
    fun eraserPickedInTheToolsIsSizedAndErases() {
        val editor = openEditor(CreateNote(false))
        idleUntil { editor.binding.noteEditor.height > 0 }
        editor.binding.tools.findViewById<View>(R.id.tool_eraser).performClick()
        editor.binding.brushSizeSlider.binding.secondaryView.performClick()
        assertEquals(45f, editor.viewModel.undoRedo.strokeWidth)
        drawStroke(editor.binding.noteEditor)
        assertTrue(editor.viewModel.undoRedo.currentState.eraseLayer.hasContent())
    }

    /** Brush sizes: the slider moved down from the eraser's largest size (its change listener, `SliderListener` 1) sizes it down to 10. */
    @Test
    fun sliderMovedSizesTheEraser() {
        val editor = openEditor(CreateNote(false))
        idleUntil { editor.binding.noteEditor.height > 0 }
        editor.binding.tools.findViewById<View>(R.id.tool_eraser).performClick()
        editor.binding.brushSizeSlider.binding.secondaryView.performClick()
        editor.binding.brushSizeSlider.binding.primaryView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS))
        assertEquals(10f, editor.viewModel.undoRedo.strokeWidth)
    }

    /** S Pen: a stroke with the pen's side button pressed erases, with the pen tool picked. */
    @Test
    fun penButtonStrokeErases() {
        val editor = openEditor(CreateNote(false))
        idleUntil { editor.binding.noteEditor.height > 0 }
        drawStroke(editor.binding.noteEditor, MotionEvent.BUTTON_STYLUS_PRIMARY)
        assertTrue(editor.viewModel.undoRedo.currentState.eraseLayer.hasContent())
    }

    /** Typeface: the text tools' typeface button turns the text to the next typeface, and the saved note keeps it. */
    @Test
    fun chosenTypefaceIsSaved() {
        val typed = TypedNote()
        val text = typed.text
        val first = text.typeface!!.id
        typed.editor.binding.textToolsBar.binding.actionTypeface.performClick()
        val chosen = text.typeface!!.id
        assertNotEquals(first, chosen)
        text.editText.clearFocus()
        val note = typed.save()
        assertEquals(chosen, database.noteQueries.selectByNote(note.uuid).executeAsOne().textTypeface)
    }

    /** Text alignment: the alignment picked in the text tools is the saved text's. */
    @Test
    fun chosenAlignmentIsSaved() {
        val typed = TypedNote()
        typed.editor.binding.textToolsBar.binding.textAlignmentGroup.check(R.id.text_alignment_left)
        typed.text.editText.clearFocus()
        val note = typed.save()
        assertEquals(TextAlignment.LEFT, database.noteQueries.selectByNote(note.uuid).executeAsOne().textAlignment)
    }

    /**
     * Resizes a typed note through the resize switch and the size list (the content scale mode
     * button pressed first when [fit] is set), saves it; gives the text size before and the note saved.
     */
    private fun resizeToSixByFour(fit: Boolean): Pair<Float, app.notes2.NoteEditInfo> {
        val typed = TypedNote()
        val editor = typed.editor
        typed.text.editText.clearFocus()
        val textSize = editor.viewModel.undoRedo.currentState.textLayer!!.textSize
        resizeToSixByFour(editor, fit)
        val note = typed.save()
        assertEquals(SizeClass.SIZE_6X4, note.sizeClass)
        return textSize to database.noteQueries.selectByNote(note.uuid).executeAsOne()
    }

    /** Picks 6x4 in the editor's resize mode and goes back to drawing. */
    private fun resizeToSixByFour(editor: NoteEditorFragment, fit: Boolean) {
        val toggle = editor.binding.editorResizeToggle!!
        toggle.performClick()
        idleUntil { editor.binding.sizeSelector.isShown }
        if (fit) editor.binding.actionChangeContentScaleMode.performClick()
        val list = editor.binding.sizeSelector
        val position = editor.sizeAdapter.sizes.indexOf(SizeClass.SIZE_6X4)
        list.scrollToPosition(position)
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        toggle.performClick()
        idleUntil { !list.isShown }
        // The note is laid out in its new size before done is pressed.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Resize: the note is saved in the size picked from the size list; centred, its text keeps its size. */
    @Test
    fun resizedNoteIsSavedInTheChosenSize() {
        val (textSize, saved) = resizeToSixByFour(fit = false)
        assertEquals(textSize, saved.textSize, 0.01f)
    }

    /** Content scale mode fit: the text grows with the note (3x3 to 6x4 fits by 4/3). */
    @Test
    fun fitScalesTheTextWithTheNote() {
        val (textSize, saved) = resizeToSixByFour(fit = true)
        assertEquals(textSize * 4f / 3f, saved.textSize, 0.01f)
    }

    /** Rotate: a 6x4 note turned a quarter is saved as 4x6, its text turned with it. */
    @Test
    fun turnedNoteIsSavedTurned() {
        val typed = TypedNote()
        typed.text.editText.clearFocus()
        resizeToSixByFour(typed.editor, fit = false)
        typed.editor.binding.actionRotate!!.performClick()
        val note = typed.save()
        assertEquals(SizeClass.SIZE_4X6, note.sizeClass)
        assertEquals(-1.0, kotlin.math.sin(database.noteQueries.selectByNote(note.uuid).executeAsOne().textRotation.toDouble()), 0.01)
    }

    /** Resize on an edited note: saved, the note keeps the size picked. */
    @Test
    fun resizedEditedNoteIsStoredInTheNewSize() {
        val board = welcomeBoard()
        val note = database.noteDao.selectNotesForBoard(board).executeAsList().first { it.sizeClass != SizeClass.SIZE_6X4 }
        val editor = openEditor(EditNote(board, note.uuid, true))
        resizeToSixByFour(editor, fit = false)
        editor.binding.toolbar.menu.performIdentifierAction(R.id.action_save, 0)
        idleUntil { database.noteDao.selectNotesForBoard(board).executeAsList().single { it.uuid == note.uuid }.sizeClass == SizeClass.SIZE_6X4 }
    }

    /** On a phone the bottom bar's buttons are all on screen, each with its image (the content scale mode button, sized, shows while resizing). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w393dp-h851dp")
    fun bottomBarFitsAPhone() {
        val editor = openEditor(CreateNote(false))
        val bar = editor.binding.bottomBar!!
        idleUntil { bar.width > 0 }
        assertTrue(bar.children.filter { it.visibility == View.VISIBLE }.all { it.left >= 0 && it.right <= bar.width })
        assertTrue(bar.children.all { it !is android.widget.ImageButton || it.drawable != null } && editor.binding.actionQuickAdd.icon != null)
    }

    /** The menu: its resize entry puts the note in resize mode, where the menu offers only the way back to drawing. */
    @Test
    fun menuTogglesResizeMode() {
        val editor = openEditor(CreateNote(false))
        fun entries(): List<TextView> {
            editor.binding.actionMenu!!.performClick()
            return (editor.popupWindow!!.contentView as ViewGroup).children.map { it as TextView }.toList()
        }
        entries().single { it.text == editor.getString(R.string.noteEditor_toggleToResize_voice) }.performClick()
        assertEquals(EditorMode.RESIZE, editor.viewModel.drawMode)
        assertTrue(editor.binding.sizeSelector.isShown)
        assertEquals(listOf(editor.getString(R.string.noteEditor_toggleToDraw_voice)), entries().map { it.text.toString() })
    }

    /** S Pen: while the colour picker is open, the pen's air moves scroll its colours (a step of 1/15 moves one colour). */
    @Test
    fun penAirMovesScrollTheColours() {
        val editor = openEditor(CreateNote(false))
        val moves = MutableSharedFlow<Position>(extraBufferCapacity = 1)
        editor.peripheral = object : PeripheralManager.Peripheral {
            override val button: PeripheralManager.Peripheral.Button? = null
            override val pointer = object : PeripheralManager.Peripheral.Pointer {
                override val positions = moves
            }
        }
        editor.binding.actionColor!!.performClick()
        idleUntil { moves.subscriptionCount.value > 0 }
        val next = NoteColor.values()[(editor.binding.colorPicker.selectedPosition + 1).roundToInt()]
        moves.tryEmit(Position(1f / 15f, 0f, 0L))
        idleUntil { editor.viewModel.undoRedo.activeIndex == next.colorInt }
    }

    /** Automatic OCR on: a drawn note without typed text is sent to OCR once the editor is left. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun drawnNoteIsRecognisedAfterSaving() {
        OcrServer().use { server ->
            System.setProperty(OcrClient.BASE_URL_PROPERTY, server.baseUrl)
            try {
                runBlocking { component.settingsRepositoryProvider.get().update { it.withAutomaticOcrEnabled() } }
                val editor = openEditor(AddNoteToBoard(welcomeBoard(), null))
                val note = editor.binding.noteEditor
                idleUntil { note.height > 0 }
                drawStroke(note)
                editor.binding.toolbar.menu.performIdentifierAction(R.id.action_save, 0)
                idleUntil { server.received.isNotEmpty() }
            } finally {
                System.clearProperty(OcrClient.BASE_URL_PROPERTY)
            }
        }
    }
}
