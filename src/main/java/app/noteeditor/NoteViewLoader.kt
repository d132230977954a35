package app.noteeditor

import app.content.FontChoice
import app.drawing.BitmapElement
import app.drawing.ClipRect
import app.drawing.NoteLayer
import app.drawing.NoteTextSnapshot
import app.geo.ItemId
import app.geo.SizeClass
import app.layers.RegularFileSystem
import app.navigation.AddNoteToBoard
import app.navigation.CreateBoard
import app.navigation.EditNote
import app.note.NoteDetails
import app.support.AppUtils
import app.sync.BoardAction
import app.sync.BoardDataSource
import com.quaranix.postit.persistence.settings.defaultNoteColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import up.j0_2

class NoteViewLoader(
    private val viewModel: NoteEditorViewModel,
    private val noteUuid: ItemId?,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val input = viewModel.input
        val typefaces = viewModel.noteTypefaces
        val boardRepository = viewModel.boardRepository
        val settings = viewModel.settingsRepository.awaitCurrent()
        if (noteUuid != null) {
            withContext(j0_2.a) {
                // The board is locked before its notes are read, so later reads and edits happen
                // under the lock. Failure to lock does not stop loading.
                BoardModificationSync(viewModel).lockBoard(noteUuid)
            }
        }
        val groupNotes = noteUuid?.let { boardRepository.observeNotes(it).first() }
        // Typeface precedence is the settings default first, then a group note with id "caveat",
        // then kalam. Later branches may still override it.
        var typeface = settings.defaultTypefaceId?.let { typefaces.findOrDefaultById(it) }
            ?: groupNotes?.find { it.id == "caveat" }
            ?: typefaces.kalam

        val note: NoteDetails?
        val noteColor: Int = when (input) {
            is EditNote -> {
                // requireNotNull throws IllegalArgumentException when the repository has no note
                // for this id.
                val ne = requireNotNull(
                    withContext(j0_2.a) { boardRepository.requestLambda(input.noteUuid) }
                )
                note = ne
                // The background colour comes from the edit info first, then from the note's
                // original colour. A note with neither is rejected.
                val editInfo = note.editInfo
                (editInfo?.backgroundColor
                    ?: note.originalBackgroundColor?.toInt()
                    ?: throw IllegalArgumentException("Note must be enhanced before editing it"))
                    .also {
                        // A typeface stored in the edit info replaces the default only when the
                        // font list can resolve it.
                        editInfo?.text?.typeface?.let { typefaces.getTypeface(it) }
                            ?.let { found: FontChoice ->
                                typeface = found
                            }
                    }
            }

            is CreateBoard -> {
                note = null
                settings.defaultNoteColor.colorInt
            }

            is AddNoteToBoard -> {
                note = null
                val color = input.boardUuid
                val noteColor = boardRepository.database.submit(BoardAction(color))
                // Falls back to the settings colour when the board has none.
                val black = noteColor ?: settings.defaultNoteColor
                val defaultTypeface =
                    boardRepository.database.submit(BoardDataSource(color, boardRepository))
                // The board's typeface is only taken over when it is one of the known typefaces
                if (defaultTypeface != null && (typefaces.fonts.toSet() + groupNotes.orEmpty())
                        .any { it.id == defaultTypeface.id }
                ) {
                    typeface = defaultTypeface
                }
                black.colorInt
            }
        }

        // Both images load concurrently and are awaited before the drawer is touched, so the
        // drawer never sees a partly loaded note.
        val createBitmap = scope.async {
            NoteImageLoader(note, viewModel, drawerType = DrawerType.DrawerAsync)
        }
        val contentCreateBitmap =
            scope.async { NoteImageLoader(note, viewModel) }
        val drawer = viewModel.undoRedo
        // New notes have no size class and start at SIZE_3X3.
        val sizeState = note?.sizeClass ?: SizeClass.SIZE_3X3
        val bitmap = createBitmap.await()
        val createBitmap2 = contentCreateBitmap.await()
        drawer.noteBitmap = bitmap
        drawer.typeface = typeface
        val textEl = note?.editInfo?.text
        val themeState = NoteLayer(
            width = sizeState,
            height = sizeState,
            contentType = noteColor,
            rect = RegularFileSystem(sizeState),
            text = textEl?.run {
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
                    textTypeface = typeface,
                    width = width, height = height,
                )
            },
            pictureElement = if (createBitmap2 != null) BitmapElement(
                createBitmap2, sizeState
            ) else RegularFileSystem(sizeState),
            clipRect = ClipRect(sizeState),
            rotation = note
                ?.let { AppUtils.roundToStep(it.layoutRotation, 1.5707964f) }
                ?: 0f
        )
        // Replace the whole history with the freshly loaded note
        themeState.also { state ->
            drawer.stateStack.clear()
            // After the clear, this state is the only entry, so undo cannot go back past the
            // loaded note.
            drawer.stateStack.push(state)
            // The colour is applied after the push so it acts on the new state.
            drawer.applyNoteColor(noteColor)
            // Listeners get a remove followed by an add of the same state, so they refresh from
            // it.
            drawer.listeners?.forEach {
                it.onPointRemoved(drawer, state)
                it.onPointAdded(drawer, state)
            }
        }
    }
}
