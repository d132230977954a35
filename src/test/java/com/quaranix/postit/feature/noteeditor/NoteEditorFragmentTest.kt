package com.quaranix.postit.feature.noteeditor

import android.graphics.Bitmap
import android.graphics.Color
import androidx.emoji2.text.EmojiCompat
import app.content.ContentScaleMode
import app.content.NoteColor
import app.di.AppComponent
import app.geo.SizeClass
import app.geo.TextAlignment
import app.navigation.AddNoteToBoard
import app.navigation.CreateBoard
import app.note.TextElement
import app.noteeditor.NoteEditorOutput
import app.notes2.SelectAllBoards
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
import org.junit.Test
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

    /** J10: the app's navigator opens the note editor for a new note, on its view model. */
    @Test
    fun navigatorOpensTheEditor() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        activity.appNavigator.navigate(NoteEditorDestination(CreateBoard(false)))
        idleUntil { activity.supportFragmentManager.fragments.any { it is NoteEditorFragment } }
        val editor = activity.supportFragmentManager.fragments.single { it is NoteEditorFragment } as NoteEditorFragment
        assertEquals(CreateBoard(false), editor.viewModel.input)
    }

    /** J10: a note typed in the editor for a board, in another colour, is on that board in the database once saved. */
    @Test
    fun savedNoteReachesTheDatabase() {
        // No emoji font here: the text's emoji are found by their code points.
        EmojiCompat.reset(object : EmojiCompat.Config(EmojiCompat.MetadataRepoLoader { it.onFailed(null) }) {})
        val component = (RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent
        val database = component.databaseProvider.get()
        @Suppress("UNCHECKED_CAST")
        val board = runBlocking { (component.welcomeBoardInitializerProvider.get().job.await() as List<SelectAllBoards>).first().uuid }
        val before = database.noteDao.selectNotesForBoard(board).executeAsList().map { it.uuid }
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        activity.appNavigator.navigate(NoteEditorDestination(AddNoteToBoard(board, null)))
        idleUntil { activity.supportFragmentManager.fragments.any { it is NoteEditorFragment } }
        val editor = activity.supportFragmentManager.fragments.single { it is NoteEditorFragment } as NoteEditorFragment
        // What the editor's view hands over on save: the typed text, the picked colour and the drawing.
        val text = TextElement("Call Anna", 150f, 150f, 40f, 200f, 60f, 0f, false, Color.BLACK, TextAlignment.CENTER, "kalam")
        val image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        val output = NoteEditorOutput(
            SizeClass.SIZE_3X3, SizeClass.SIZE_3X3, ContentScaleMode.FIT, NoteColor.LIME.colorInt, NoteColor.LIME, image, image, text
        )
        val saving = CoroutineScope(Dispatchers.Default).async { editor.viewModel.finishNote(output) }
        idleUntil { saving.isCompleted }
        runBlocking { saving.await() }
        idleUntil { database.noteDao.selectNotesForBoard(board).executeAsList().any { it.uuid !in before } }
        val note = database.noteDao.selectNotesForBoard(board).executeAsList().single { it.uuid !in before }
        assertEquals(NoteColor.LIME.colorInt, note.backgroundColor)
        assertEquals("Call Anna", database.noteQueries.selectByNote(note.uuid).executeAsOne().text)
        assertEquals(listOf(note.uuid), editor.viewModel.createdNoteUuids)
    }
}
