/*
 * Builds the editor's starting state from the view model's input. For a board, it first takes the
 * board lock on the IO dispatcher and then reads the board's typefaces once. An edited note
 * supplies colour, typeface and size, while new notes use the default note colour. Both note
 * images load concurrently in the given scope, and they are combined with the text and rounded
 * rotation into the single NoteLayer that replaces the undo/redo stack.
 */
package app.noteeditor

import app.content.FontChoice
import app.drawing.BitmapElement
import app.drawing.NoteLayer
import app.drawing.NoteTextSnapshot
import app.geo.ItemId
import app.geo.SizeClass
import app.navigation.AddNoteToBoard
import app.navigation.CreateNote
import app.navigation.EditNote
import app.note.NoteDetails
import app.support.AppUtils
import app.sync.NoteRepository
import com.quaranix.postit.persistence.settings.defaultNoteColor
import fonts.findOrDefaultById
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Loads the note to edit into the view model's drawer (its first state): an edited note's colour,
 * text, images and rotation, or a new note in the default colour. [noteUuid] is the note's board.
 */
class NoteViewLoader(
    private val viewModel: NoteEditorViewModel,
    private val noteUuid: ItemId?,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val input = viewModel.input
        val typefaces = viewModel.noteTypefaces
        val boardRepository = viewModel.boardRepository as NoteRepository
        val settings = viewModel.settingsRepository.awaitCurrent()
        if (noteUuid != null) {
            withContext(Dispatchers.IO) {
                BoardModificationSync(viewModel).lockBoard(noteUuid)
            }
        }
        // first() takes only the current emission, so the board is not kept under observation.
        val groupNotes = noteUuid?.let { boardRepository.observeBoardTypefaces(it).first() }
        // Typeface precedence is the settings default first, then a board typeface with id
        // "caveat", then kalam. Later branches may still override it.
        var typeface = settings.defaultTypefaceId?.let { typefaces.findOrDefaultById(it) }
            ?: groupNotes?.find { it.id == "caveat" }
            ?: typefaces.kalam

        val note: NoteDetails?
        val noteColor: Int = when (input) {
            is EditNote -> {
                // A missing note makes requireNotNull throw IllegalArgumentException, and so does
                // a note with neither an edit colour nor an original background colour.
                val ne = requireNotNull(boardRepository.getNoteDetails(input.noteUuid))
                note = ne
                val editInfo = note.editInfo
                (editInfo?.backgroundColor
                    ?: note.originalBackgroundColor
                    ?: throw IllegalArgumentException("Note must be enhanced before editing it"))
                    .also {
                        // A typeface saved with the edit overrides the precedence above, but only
                        // when typefaces.getTypeface finds it.
                        editInfo?.text?.typeface?.let { typefaces.getTypeface(it) }
                            ?.let { found: FontChoice ->
                                typeface = found
                            }
                    }
            }

            is CreateNote, is AddNoteToBoard -> {
                note = null
                // New notes, whether standalone or added to a board, start without note details
                // and take the default colour from settings.
                settings.defaultNoteColor.colorInt
            }
        }

        // Both loads start before either is awaited, so they run concurrently. The result for
        // index 0 becomes drawer.bitmap, and the result for index 1 feeds the draw layer.
        val createBitmap = scope.async { NoteImageLoader(note, viewModel, 0)() }
        val contentCreateBitmap = scope.async { NoteImageLoader(note, viewModel, 1)() }
        val drawer = viewModel.undoRedo
        // Notes without details default to the 3x3 size class, which is then used for the layer,
        // its text and its draw layer.
        val sizeState = note?.sizeClass ?: SizeClass.SIZE_3X3
        val bitmap = createBitmap.await()
        val contentBitmap = contentCreateBitmap.await()
        drawer.bitmap = bitmap
        drawer.lastTypeface = typeface
        val textEl = note?.editInfo?.text
        val themeState = NoteLayer(
            sizeClass = sizeState,
            noteColor = noteColor,
            textLayer = textEl?.run {
                NoteTextSnapshot(
                    sizeClass = sizeState,
                    content = content,
                    color = color,
                    centerX = centerX,
                    centerY = centerY,
                    rotation = rotation,
                    textSize = textSize,
                    automaticTextSize = automaticTextSize,
                    alignment = this.alignment,
                    typeface = typeface,
                    width = width, height = height,
                )
            },
            drawLayer = if (contentBitmap != null) BitmapElement(contentBitmap, sizeState) else NoteLayer(sizeState, noteColor = noteColor).drawLayer,
            rotation = note
                ?.let { AppUtils.roundToStep(it.layoutRotation, 1.5707964f) }
                ?: 0f
        )
        // Replace the whole history with the freshly loaded note
        themeState.also { state ->
            drawer.stateStack.clear()
            drawer.stateStack.push(state)
            drawer.setActiveIndex(noteColor)
            // Listeners are told of the loaded note, so they refresh from it.
            drawer.listeners.forEach {
                it.onAttached(drawer, state)
            }
        }
    }
}
