/*
 * Runs a note editor screen: it reads its launch input from the saved state, loads the starting
 * note into an edit history, logs analytics when a note is finished and saves it through the board
 * repository. The init block picks a board from the input variant, then starts collecting that
 * board's typefaces and the settings flow. It also launches loadJob, which seeds the history. Save
 * results and pending text recognition live in the saved state handle, so they survive process
 * recreation. Pending recognition is flushed on clear and before group placement in prepareImages.
 */
package com.quaranix.postit.feature.noteeditor

import android.graphics.Bitmap
import android.os.Parcelable
import android.util.Size
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import callback.OcrCallback
import com.melsanor.apputils.appcompat.ui.getValue
import com.melsanor.apputils.appcompat.ui.savedStateProperty
import com.melsanor.apputils.appcompat.ui.setValue
import com.quaranix.postit.common.ContentAlignment
import com.quaranix.postit.common.GroupUuid
import com.quaranix.postit.common.NoteTypefaceRepository
import com.quaranix.postit.common.logError
import com.quaranix.postit.models.BoardUuid
import com.quaranix.postit.models.DrawingImageUuid
import com.quaranix.postit.models.NoteImageUuid
import com.quaranix.postit.models.NoteUuid
import com.quaranix.postit.models.SizeClass
import com.quaranix.postit.models.TextImageUuid
import commands.AddGroupToAnotherGroup
import commands.AddGroupToDashboardGroup
import compare.hasSameContent
import contract.AddNoteInput
import contract.EditNoteInput
import contract.NewNoteInput
import contract.NoteEditorInput
import contract.NoteEditorState
import java.util.Locale
import java.util.Optional
import kotlin.math.PI
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import math.approximatelyEquals
import ocr.NoteTextRecognizer
import preferences.DrawingSettings
import preferences.EditorDefaults
import preferences.Settings
import preferences.SettingsRepository
import preferences.defaultNoteColor
import repository.BoardRepository
import repository.ImageRepository
import repository.NoteRenderer
import tracing.trace
import tracking.Analytics
import undo.NoteEditHistory
import undo.NoteText
import util.collectIn
import util.normalizedAngle

class NoteEditorViewModel(
  savedStateHandle: SavedStateHandle,
  private val noteTypefaceRepository: NoteTypefaceRepository,
  private val noteRenderer: NoteRenderer,
  private val noteTextRecognizer: @JvmSuppressWildcards Optional<NoteTextRecognizer>,
  private val analytics: Analytics,
  private val settingsRepository: SettingsRepository,
  private val boardRepository: BoardRepository,
  private val imageRepository: ImageRepository,
) : ViewModel() {

  /**
   * A missing argument, or one that is not a NoteEditorInput, makes construction throw.
   */
  private val input = savedStateHandle.get<Parcelable>(INPUT_ARG_KEY) as NoteEditorInput

  /**
   * Starts from the built-in defaults and is replaced each time settingsFlow emits in init.
   */
  private var defaultNoteSettings: DrawingSettings =
    (Settings.DEFAULT.editorDefaults ?: EditorDefaults.DEFAULT).drawingSettings

  /**
   * These properties are stored in savedStateHandle rather than plain fields, so they outlive
   * process recreation.
   */
  private var hasSaved by savedStateHandle.savedStateProperty { false }
  private var createdBoardUuid: BoardUuid? by savedStateHandle
  private var createdGroupUuid: GroupUuid? by savedStateHandle
  private var createdNoteUuids by savedStateHandle.savedStateProperty { emptyList<NoteUuid>() }
  private var notesPendingOcr by savedStateHandle.savedStateProperty { emptySet<NoteUuid>() }

  private val ocrCallback = OcrCallback(this)

  /**
   * The first snapshot added is read back as initial() and the newest as latest(); editorState and
   * finishNote compare the two.
   */
  private val noteItems = NoteEditHistory()

  private var zOrderCounter = 1

  private var pendingSaveFlags: NoteDraft? = null

  private var isSaving = false

  private var hasChanges = false

  private var pendingCount = 0

  private val alignmentState = MutableStateFlow(ContentAlignment.CENTER)
  private val sizeClassState = MutableStateFlow(SizeClass.SIZE_3X3)
  private val typefaceState = MutableStateFlow(noteTypefaceRepository.typefaces)

  private val loadJob: Deferred<Unit>

  init {

    // Only edit and add inputs carry a board; NewNoteInput yields null, so no board typefaces are
    // collected for it.
    val boardUuid =
      when (val input = this@NoteEditorViewModel.input) {
        is EditNoteInput -> input.boardUuid
        is AddNoteInput -> input.boardUuid
        is NewNoteInput -> null
      }

    if (boardUuid != null) {
      // Captured once so each board emission replaces the extra typefaces instead of piling them
      // up: base [A, B] with board [C] gives [A, B, C], and a later board [D] gives [A, B, D].
      val typefaces = noteTypefaceRepository.typefaces
      boardRepository.board(boardUuid).collectIn(viewModelScope) { board ->
        typefaceState.value = typefaces + board.typefaces
      }
    }

    // Any history change marks the editor dirty, including the initial snapshot added by loadJob.
    noteItems.addListener { hasChanges = true }

    settingsRepository.settingsFlow.collectIn(viewModelScope) { currentSettings ->
      defaultNoteSettings = (currentSettings.editorDefaults ?: EditorDefaults.DEFAULT).drawingSettings
    }

    // Kept as a Deferred so logData can await it and see its failure, while isLoaded only checks
    // for completion.
    loadJob =
      viewModelScope.async {
        val snapshot = boardRepository.loadNoteSnapshot(input, boardUuid)
        if (snapshot != null) {
          noteItems.add(snapshot)
        }
      }
  }

  override fun onCleared() {
    // Flushes queued recognition when the ViewModel is destroyed, so queued notes are handed over
    // before the editor goes away.
    processPendingOcr()
  }

  val editorState: NoteEditorState
    get() {
      val note = (input as? EditNoteInput)?.noteUuid
      val snapshots = noteItems.snapshots
      return NoteEditorState(
        note,
        snapshots.size > 1,
        if (snapshots.isNotEmpty()) noteItems.initial().color else 0,
        if (snapshots.isNotEmpty()) noteItems.latest().color else 0,
      )
    }

  /**
   * Cancellation is rethrown so callers still cancel cooperatively; any other load failure is
   * logged and reported as false.
   */
  suspend fun logData(): Boolean {
    return try {
      loadJob.await()
      true
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      logError(e, "Failed to log data")
      false
    }
  }

  suspend fun prepareImages() {
    processPendingOcr()

    val input = input
    // Only added notes with a created group get placed; a null parent puts the group in dashboard
    // group 1, otherwise it is nested under the given parent.
    if (input !is AddNoteInput) return

    val group = getCreatedGroup() ?: return

    val item = input.parentGroupUuid
    if (item == null) {
      boardRepository.groupUpdater().submit(
        AddGroupToDashboardGroup(
          entityId = group,
          groupId = 1,
        )
      )
    } else {
      boardRepository
        .groupUpdater()
        .submit(
          AddGroupToAnotherGroup(
            entityId = input.boardUuid,
            groupId = group,
            existingChildGroupId = item,
          )
        )
    }
  }

  private fun getCreatedGroup(): GroupUuid? {
    return createdGroupUuid
  }

  private fun getCreatedNoteUuids(): List<NoteUuid> {
    return createdNoteUuids
  }

  fun isLoaded(): Boolean {
    return loadJob.isCompleted
  }

  fun renderBitmap(
    sizeClass: SizeClass,
    typefaceName: Bitmap?,
    strokeColor: NoteText?,
    fillColor: Bitmap?,
    dataBitmap: Size?,
  ): Bitmap? {
    // The NoteText is converted with state() before rendering, and a null one stays null.
    return noteRenderer.render(sizeClass, typefaceName, strokeColor?.state(), fillColor, dataBitmap)
  }

  suspend fun finishNote(note: NoteDraft) {
    // Analytics are logged before the save, using the default color from the settings current at
    // this moment.
    val defaultColor = settingsRepository.currentSettings().defaultNoteColor()
    analytics.logFinishNote(note.color, defaultColor)

    when (input) {
      is EditNoteInput -> {
        val current = noteItems.latest()
        val currentText = current.text
        // Counts as a text edit only when the latest snapshot has text whose content differs from
        // the initial snapshot's.
        val didEditText = currentText != null && !currentText.hasSameContent(noteItems.initial().text)
        val didResize = current.sizeClass != note.sizeClass
        val didAddText = current.text == null && note.text != null
        val didDraw = noteItems.hasDrawing()
        val didRotate = current.rotation != noteItems.initial().rotation
        val didChangeColor = current.color != noteItems.initial().color
        analytics.logEditNote(didResize, didAddText, didDraw, didEditText, didRotate, didChangeColor)

        if (didEditText) {
          val text = note.text
          if (text != null) {
            val isMoved =
              !(approximatelyEquals(text.x, note.sizeClass.size.width / 2.0f, 1.0f) &&
                approximatelyEquals(text.y, note.sizeClass.size.height / 2.0f, 1.0f))
            // Shifts the normalized angle into (-π, π] so a slight turn either way counts as unrotated
            val angle = normalizedAngle(text.rotation)
            val signedAngle = if (angle > PI) (angle - 2 * PI).toFloat() else angle
            // With a tolerance of one degree in radians, 359.5° shifts to −0.5° and counts as
            // unrotated, while 2° counts as rotated.
            val isRotated = !approximatelyEquals(signedAngle, 0.0f, Math.toRadians(1.0).toFloat())
            val previousTypeface = current.text?.typeface?.name
            val isDefaultTypeface = text.typeface == settingsRepository.currentSettings().defaultTypeface
            analytics.logTextInfo(
              text.alignment,
              text.typeface,
              isMoved,
              isRotated,
              previousTypeface,
              isDefaultTypeface,
            )
          }
        }
      }
      is NewNoteInput,
      is AddNoteInput -> {
        // requireNotNull throws IllegalArgumentException when a new or added note has no color.
        val color = requireNotNull(note.color) { "Digital notes must have a color selected" }
        analytics.logAddNote(color, defaultColor, note.sizeClass, note.text != null, noteItems.hasDrawing())
      }
    }

    viewModelScope
      .async(NonCancellable) {
        // Appends rather than replaces, so notes from several finishes within one editor session
        // accumulate.
        createdNoteUuids = getCreatedNoteUuids() + boardRepository.saveNote(input, note, noteItems)
        hasSaved = true
      }
      .join()
  }

  private suspend fun saveImages(
    note: NoteDraft,
    noteImage: NoteImageUuid,
    drawingImage: DrawingImageUuid,
    textImage: TextImageUuid,
  ): Bitmap {
    try {
      // Locale.ROOT keeps the trace label formatting independent of the device locale.
      return trace("NoteEditorViewModel", "saveImages(%s)".format(Locale.ROOT, note.sizeClass.label)) {
        withContext(Dispatchers.Default) {
          imageRepository.storeImages(note, noteImage, drawingImage, textImage)
        }
      }
    } catch (e: Exception) {
      // On any failure all three image ids are deleted before rethrowing, so a partial store
      // leaves nothing behind.
      imageRepository.deleteImages(listOf(noteImage), listOf(drawingImage), listOf(textImage))
      throw e
    }
  }

  private fun processPendingOcr() {
    if (notesPendingOcr.isNotEmpty()) {
      // The recognizer is optional; without one the pending set is still cleared, so those notes
      // are never recognized.
      val textRecognizer = noteTextRecognizer.orElse(null)
      if (textRecognizer != null) {
        textRecognizer.recognize(notesPendingOcr)
      }
      notesPendingOcr = emptySet()
    }
  }
}

private const val INPUT_ARG_KEY = "com.melsanor.apputils.android.fragment.contract:input"
