/*
 * Backs the note editor: it reads its arguments from saved state and loads the note into a
 * StrokeDrawer, whose state stack drives undo, the UI state and the edit analytics. finishNote
 * logs analytics first, then, in a coroutine that is not cancelled, writes the images with
 * saveImages and records the note with saveNote. The ids of created boards, groups and notes, and
 * the notes waiting for OCR, live in the SavedStateHandle so they survive process recreation.
 * onCleared passes pending notes to OCR and requests a sync if any note was created.
 */
package app.noteeditor

import android.graphics.Bitmap
import android.os.Parcelable
import android.util.Size

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.analytics.SharingAnalytics
import com.melsanor.apputils.appcompat.ui.UndoHistory
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.SettingsRepository
import com.quaranix.postit.persistence.settings.TextSizeRange
import com.quaranix.postit.persistence.settings.defaultNoteColor
import app.content.ParcelableUuid2
import app.geo.TextAlignment
import app.content.ContentScaleMode
import app.content.Typefaces
import app.content.ErrorReporter.Companion.logError
import app.sync.NoteRepository
import app.sync.addNoteDetails
import app.board2.NoteFlagUpdateAction
import app.sync.updateNoteDetails
import app.note.NoteEditInfo
import app.sync.ImageProcessor
import app.sync.ImageRepository
import app.sync.NoteImageRenderer
import app.sync.SyncController
import app.drawing.StrokeDrawer
import app.drawing.NoteTextSnapshot
import app.navigation.AddNoteToBoard
import app.navigation.NoteEditArguments
import app.navigation.CreateNote
import app.navigation.EditNote
import editorcontract.NoteEditorUiState
import flows.collectIn
import app.support.AppUtils
import appsupport.MathUtils
import app.geo.ItemId
import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId
import app.geo.ResourceId
import app.geo.TagId
import app.notes.OcrService
import app.content.ErrorReporter
import com.melsanor.apputils.appcompat.ui.savedStateProperty as savedState
import app.tracing.NoopRenderTrace
import app.sync.BoardSynchronizerRepository
import ed.NoteTextUtils
import ea.UuidFactory
import app.telemetry.PerformanceTracer

import java.util.Locale
import java.util.Optional
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NoteEditorViewModel(
    internal val savedStateHandle: SavedStateHandle,
    private val applicationScope: CoroutineScope,
    internal val noteTypefaces: Typefaces,
    internal val noteRenderer: NoteImageRenderer,
    private val noteTextRecognizer: Optional<OcrService>,
    internal val analytics: SharingAnalytics,
    internal val settingsRepository: SettingsRepository,
    internal val boardRepository: SyncController,
    internal val boardSynchronizerRepository: BoardSynchronizerRepository,
    internal val imageRepository: ImageProcessor,
) : ViewModel() {

    /**
     * The arguments must be in saved state under this key. If they are absent or of another type,
     * the cast throws and the view model cannot be built.
     */
    internal val input =
        savedStateHandle.get<Parcelable>("com.melsanor.apputils.android.fragment.contract:input") as NoteEditArguments

    /**
     * Starts from the default settings' debug block, falling back to Settings.Debug.default when
     * that block is null.
     */
    internal var textSizeRange: TextSizeRange =
        (Settings.default.debug ?: Settings.Debug.default).noteEditorTextSize

    /**
     * Kept in saved state. It becomes true only after finishNote has written both the images and
     * the note.
     */
    internal var hasSaved: Boolean by savedStateHandle.savedState { false }

    val createdBoardUuid: ItemId?
        get() = savedStateHandle.get<ItemId>("createdBoardUuid")

    val createdGroupUuid: ParcelableUuid2?
        get() = savedStateHandle.get<ParcelableUuid2>("createdGroupUuid")

    /**
     * Grows by one id for each new note saved. onCleared requests a sync only when this list is
     * non-empty.
     */
    var createdNoteUuids: List<SyncId> by savedStateHandle.savedState { emptyList() }
        private set

    /**
     * A set, so saving the same note twice queues it for OCR once. processPendingOcr empties it.
     */
    private var notesPendingOcr: Set<SyncId> by savedStateHandle.savedState { emptySet() }

    internal val history = UndoHistory(this)
    internal val undoRedo = StrokeDrawer()
    internal var drawMode = EditorMode.DRAW

    /** The content scale mode chosen while the note is resized. */
    internal val alignmentFlow = MutableStateFlow(ContentScaleMode.CENTER)
    internal val sizeClassFlow = MutableStateFlow(SizeClass.SIZE_3X3)
    internal val typefaceFlow = MutableStateFlow(noteTypefaces.typefaceList)

    internal var draft: NoteEditorOutput? = null
    internal var textSize = 0
    internal var isBusy = false
    internal var isSaving = false
    internal var isClosing = false

    /**
     * Null only for CreateNote. In that case saveNote reuses or creates a board.
     */
    internal val boardUuid: ItemId? = when (input) {
        is EditNote -> input.boardUuid
        is AddNoteToBoard -> input.boardUuid
        is CreateNote -> null
    }

    init {
        // Each emission replaces the list with the built-in typefaces plus that board's custom
        // ones, so repeated emissions never pile up entries.
        if (boardUuid != null) {
            (boardRepository as NoteRepository).observeBoardTypefaces(boardUuid)
                .collectIn(viewModelScope) { customTypefaces ->
                    typefaceFlow.value = noteTypefaces.typefaceList + customTypefaces
                }
        }
        undoRedo.addListener(DrawingStateListener(this))
        settingsRepository.settings.collectIn(viewModelScope) { settings ->
            NoteEditorSettingsCollector(this).emit(settings)
        }
    }

    /**
     * Starts as soon as the view model is built. Any failure stays inside the Deferred until
     * logData awaits it.
     */
    private val logDataJob = viewModelScope.async {
        analytics.logEditorOpened(boardUuid)
    }

    /** The note loaded into the drawer (its colour, text and images); the editor's view waits for it. */
    internal val imageLoadJob = viewModelScope.launch {
        NoteViewLoader(this@NoteEditorViewModel, boardUuid)(this)
    }

    /**
     * Recomputed on every read from the drawer's stack. For example, a stack holding only the
     * loaded note gives hasHistory false. Before anything is loaded the stack is empty, and both
     * colours read as 0.
     */
    internal val uiState: NoteEditorUiState
        get() {
            val noteUuid = (input as? EditNote)?.noteUuid
            val states = undoRedo.stateStack
            val hasHistory = states.size > 1
            val currentColor = if (states.isNotEmpty()) undoRedo.currentState.noteColor else 0
            val initialColor = if (states.isNotEmpty()) undoRedo.lastState.noteColor else 0
            return NoteEditorUiState(noteUuid, hasHistory, currentColor, initialColor)
        }

    private suspend fun saveImages(
        note: NoteEditorOutput,
        imageUuid: NoteId,
        thumbnailUuid: TagId,
        previewUuid: ResourceId,
    ): Bitmap {
        // Any Exception from tracing or saving hands the three ids to scheduleSave and is then
        // rethrown, so the caller still sees the failure.
        try {
            val name = String.format(Locale.ROOT, "saveImages(%s)", note.sizeClass.label)
            // With no tracer installed, the missing implementation is reported and a no-op trace
            // is used, so saving goes ahead untraced.
            val span = PerformanceTracer.implementation?.newTrace("NoteEditorViewModel", name, true) ?: run {
                ErrorReporter.report(IllegalStateException("No implementation has been set yet"))
                NoopRenderTrace
            }
            try {
                // Rendering and writing run on Dispatchers.Default. The finally block stops the
                // span whether the save succeeds or fails.
                return withContext(Dispatchers.Default) {
                    (imageRepository as ImageRepository).saveNoteImages(note, imageUuid, thumbnailUuid, previewUuid)
                }
            } catch (t: Throwable) {
                span.onError(t)
                throw t
            } finally {
                span.stop()
            }
        } catch (e: Exception) {
            // Remove whatever was written before the failure
            (imageRepository as ImageRepository).scheduleSave(
                listOf(imageUuid),
                listOf(previewUuid),
                listOf(thumbnailUuid),
            )
            throw e
        }
    }

    /**
     * Writes the note's edit image, its drawing and the note image rendered from them (with its
     * text) under the given ids; returns the rendered image.
     */
    private suspend fun ImageRepository.saveNoteImages(
        note: NoteEditorOutput,
        imageUuid: NoteId,
        drawingUuid: TagId,
        editImageUuid: ResourceId,
    ): Bitmap {
        // The edit image and the drawing are written before rendering. The rendered note uses the
        // size that computeRenderSize gives for the note's size class.
        savePng(editImageUuid, note.editImage)
        saveAsPng(drawingUuid, note.drawing)
        val rendered = noteRenderer.renderNoteImage2(
            note.sizeClass, note.editImage, note.text, note.drawing, noteRenderer.computeRenderSize(note.sizeClass))
        saveBitmap(imageUuid, rendered)
        return rendered
    }

    /**
     * Returns false, after logging, when the analytics call failed. Cancellation is rethrown so
     * the caller's coroutine still stops.
     */
    suspend fun logData(): Boolean {
        try {
            logDataJob.await()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logError(e, "Failed to log data")
            return false
        }
        return true
    }

    /**
     * A null snapshot passes null text through to the renderer.
     */
    fun renderNote(
        sizeClass: SizeClass,
        image: Bitmap,
        text: NoteTextSnapshot?,
        background: Bitmap,
        preview: Size,
    ) = noteRenderer.renderNoteImage2(sizeClass, image, text?.toTextLayout(), background, preview)

    /**
     * Returns the rendered note image. It throws if the images cannot be written or if a new note
     * has no colour.
     */
    suspend fun finishNote(note: NoteEditorOutput): Bitmap {
        val defaultNoteColor = settingsRepository.awaitCurrent().defaultNoteColor
        analytics.logFinishNote(note.selectedNoteColor, defaultNoteColor)
        when (input) {
            is EditNote -> {
                val initial = undoRedo.lastState
                val initialText = initial.textLayer
                // Counts as edited only when the note started with text and that text cannot be
                // replaced by the current text layer.
                val didEditText = initialText != null && !NoteTextUtils.canReplace(initialText, undoRedo.currentState.textLayer)
                val didResize = initial.sizeClass != note.sizeClass
                val didAddText = initial.textLayer == null && note.text != null
                val didDraw = undoRedo.hasEditedState()
                val didRotate = initial.rotation != undoRedo.currentState.rotation
                val didChangeColor = initial.noteColor != undoRedo.currentState.noteColor
                analytics.logEditNote(didResize, didAddText, didDraw, didEditText, didRotate, didChangeColor)

                val text = note.text
                if (didEditText && text != null) {
                    // The text counts as moved when its centre is not within 1 of the note's
                    // centre on either axis. For example, width 300 gives a centre of 150, so a
                    // centreX of 150.5 still counts as centred.
                    val isMoved = !(MathUtils.isWithin(text.centerX, note.sizeClass.size.width / 2f, 1f) &&
                        MathUtils.isWithin(text.centerY, note.sizeClass.size.height / 2f, 1f))
                    // Map the angle to (-PI, PI] so small turns either way count as unrotated
                    val angle = AppUtils.normalizeRadians(text.rotation)
                    // For example, a normalized angle of 6.27 becomes about -0.013. That is inside
                    // one degree (about 0.0175 rad), so the text is not counted as rotated.
                    val signedAngle = if (angle > Math.PI) (angle - 2 * Math.PI).toFloat() else angle
                    val isRotated = !MathUtils.isWithin(signedAngle, 0f, Math.toRadians(1.0).toFloat())
                    val previousTypeface = initial.textLayer?.typeface?.id
                    val typefaceId = text.typeface
                    val settings = settingsRepository.awaitCurrent()
                    analytics.logTextInfo(
                        text.alignment,
                        text.typeface,
                        isMoved,
                        isRotated,
                        previousTypeface,
                        typefaceId == settings.defaultTypefaceId,
                    )
                }
            }

            is CreateNote, is AddNoteToBoard -> {
                // Throws before anything is written, so a new note without a colour leaves no
                // images behind.
                val color = requireNotNull(note.selectedNoteColor) { "Digital notes must have a color selected" }
                analytics.logAddNote(
                    color,
                    defaultNoteColor,
                    note.sizeClass,
                    note.text != null,
                    undoRedo.hasEditedState(),
                )
            }
        }

        // NonCancellable keeps the write running even if viewModelScope or the caller is
        // cancelled. The images are written first, so saveNote is never reached when they fail,
        // and hasSaved is set only after both steps succeed.
        return viewModelScope.async(NonCancellable) {
            // Each call makes fresh ids, so finishing again writes a new set of images.
            val contentUuid = NoteId()
            val editInfo = NoteEditInfo(
                note.backgroundColor, TagId(UuidFactory.newUuid()), ResourceId(UuidFactory.newUuid()), note.text
            )
            val bitmap = saveImages(note, contentUuid, editInfo.drawingImageUuid, editInfo.imageUuid)
            saveNote(contentUuid, note.sizeClass, editInfo)
            hasSaved = true
            bitmap
        }.await()
    }

    /**
     * The saved images become the note: an edited note takes them in place, a new one is added to the
     * board (a new board is made for it once) in a group of its own.
     */
    private suspend fun saveNote(contentUuid: NoteId, sizeClass: SizeClass, editInfo: NoteEditInfo) {
        val repository = boardRepository as NoteRepository
        val savedNote = when (input) {
            is EditNote -> input.noteUuid.also { repository.updateNoteDetails(it, contentUuid, sizeClass, editInfo) }
            is CreateNote, is AddNoteToBoard -> {
                // Uses the input's board first, then a board created earlier by this editor, and
                // otherwise creates one. A new board's id goes into saved state, so later saves
                // and a recreated view model reuse it.
                val boardUuid = boardUuid ?: createdBoardUuid
                    ?: repository.createBoard().also { savedStateHandle["createdBoardUuid"] = it }
                // Each new note gets its own group. createdGroupUuid holds only the most recent
                // group.
                val groupUuid = ParcelableUuid2(UuidFactory.newUuid())
                val noteUuid = SyncId(UuidFactory.newUuid())
                repository.addNoteDetails(boardUuid, groupUuid, noteUuid, sizeClass, contentUuid, editInfo)
                // The favourites widget's "+" (CreateNote(true)) makes the new note a favourite.
                if (!input.isNotFavorite()) repository.operationsQueue.enqueue(NoteFlagUpdateAction(noteUuid, true))
                savedStateHandle["createdGroupUuid"] = groupUuid
                createdNoteUuids = createdNoteUuids + noteUuid
                noteUuid
            }
        }
        // With automatic OCR on, a note without typed text is recognised once the editor is left.
        if (editInfo.text == null && settingsRepository.awaitCurrent().performOcrAutomatically) {
            // For an edited note this is the input's note id; for a new note it is the id just
            // made.
            notesPendingOcr = notesPendingOcr + savedNote
        }
    }

    /**
     * The set is emptied even when no OCR service is present, so the same notes are never
     * submitted twice.
     */
    fun processPendingOcr() {
        if (notesPendingOcr.isNotEmpty()) {
            noteTextRecognizer.orElse(null)?.recognizeText(notesPendingOcr)
            notesPendingOcr = emptySet()
        }
    }

    override fun onCleared() {
        processPendingOcr()
        // Runs in applicationScope, because viewModelScope is already cancelled once onCleared is
        // called.
        applicationScope.launch {
            if (createdNoteUuids.isNotEmpty()) {
                boardSynchronizerRepository.requestSync()
            }
        }
    }
}
