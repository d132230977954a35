/*
 * Tests the note editor view model for a new note, passing its input under the fragment contract's
 * saved-state key. One case pushes two note layers into the undo/redo store, checks the UI state,
 * and steps through undo and redo. It then finishes the note on a background coroutine and
 * compares the result's width with the renderer's size for that size class. The other case
 * finishes with colour 0 and no NoteColor, and expects IllegalArgumentException with nothing
 * saved.
 */
package app.noteeditor

import android.graphics.Bitmap
import androidx.lifecycle.SavedStateHandle
import app.content.ContentScaleMode
import app.content.NoteColor
import app.di.AppComponent
import app.di.ViewModelComponent
import app.drawing.NoteLayer
import app.geo.SizeClass
import app.navigation.CreateNote
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.idleUntil
import com.quaranix.postit.startedApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoteEditorViewModelTest {
    private val component = (startedApp() as PostItApplication).generatedComponent() as AppComponent

    private fun viewModel(): NoteEditorViewModel {
        // The key string is the contract's input key, holding CreateNote(false) so the model opens
        // on a new note.
        val handle = SavedStateHandle(mapOf("com.melsanor.apputils.android.fragment.contract:input" to CreateNote(false)))
        return ViewModelComponent(component, null, handle).hiltViewModelMap[NoteEditorViewModel::class.java]!!.get() as NoteEditorViewModel
    }

    /** A new note's colour edit goes into the history, undo and redo move through it, and the note is saved. */
    @Test
    fun editUndoRedoAndSave() {
        val vm = viewModel()
        // The first state has the default colour; the second copies it with the second NoteColor,
        // giving one step of history.
        vm.undoRedo.pushState(NoteLayer(SizeClass.SIZE_3X3, noteColor = NoteColor.DEFAULT.color))
        vm.undoRedo.pushState(vm.undoRedo.currentState.copy(noteColor = NoteColor.values()[1].color))
        assertTrue(vm.uiState.hasHistory)
        assertEquals(NoteColor.values()[1].color, vm.uiState.currentColor)

        vm.history.undo()
        assertEquals(NoteColor.DEFAULT.color, vm.undoRedo.currentState.noteColor)
        vm.history.redo()
        assertEquals(NoteColor.values()[1].color, vm.undoRedo.currentState.noteColor)

        val size = SizeClass.SIZE_3X3.size
        fun blank() = Bitmap.createBitmap(size.width.toInt(), size.height.toInt(), Bitmap.Config.ARGB_8888)
        assertFalse(vm.hasSaved)
        // finishNote runs on Dispatchers.Default and the test polls with idleUntil until it
        // completes, so the await below returns at once.
        val saving = CoroutineScope(Dispatchers.Default).async {
            vm.finishNote(NoteEditorOutput(SizeClass.SIZE_3X3, SizeClass.SIZE_3X3, ContentScaleMode.values()[0],
                NoteColor.values()[1].color, NoteColor.values()[1], blank(), blank(), null))
        }
        idleUntil { saving.isCompleted }
        val rendered = runBlocking { saving.await() }
        assertTrue(vm.hasSaved)
        // The rendered width is compared with computeRenderSize for SIZE_3X3.
        assertEquals(vm.noteRenderer.computeRenderSize(SizeClass.SIZE_3X3).width, rendered.width)
    }

    /** A new note can't be finished without a colour: nothing is saved. */
    @Test
    fun aNewNoteNeedsAColour() {
        val vm = viewModel()
        val size = SizeClass.SIZE_3X3.size
        val blank = Bitmap.createBitmap(size.width.toInt(), size.height.toInt(), Bitmap.Config.ARGB_8888)
        val saving = CoroutineScope(Dispatchers.Default).async {
            // runCatching keeps the exception inside the deferred's value, so the test reads it
            // with exceptionOrNull.
            runCatching { vm.finishNote(NoteEditorOutput(SizeClass.SIZE_3X3, SizeClass.SIZE_3X3, ContentScaleMode.values()[0], 0, null, blank, blank, null)) }
        }
        idleUntil { saving.isCompleted }
        assertTrue(runBlocking { saving.await() }.exceptionOrNull() is IllegalArgumentException)
        assertFalse(vm.hasSaved)
    }
}
