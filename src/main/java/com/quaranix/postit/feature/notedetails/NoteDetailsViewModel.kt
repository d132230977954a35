package com.quaranix.postit.feature.notedetails

import app.analytics.AnalyticsTracker as Analytics
import analytics.WidgetAction

import android.graphics.Bitmap
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import core.BuildConfig
import app.content.UuidFileResolver as FileManager

import app.board2.NoteFlagUpdateAction
import app.board2.BoardUpdateEffect
import app.sync.NoteRepository as BoardRepository
import app.sync.ImageRepository
import app.sync.observeNote

import app.geo.SyncId
import com.melsanor.apputils.appcompat.ui.savedStateProperty
import app.navigation.InitiatedFrom
import app.navigation.NoteDetailsInput
import app.navigation.ShowBoardDestination as SourcedNoteDetailsInput

import java.io.FileNotFoundException

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.plus

import app.geo.NoteId as ImageUuid

import com.quaranix.postit.persistence.settings.SettingsRepository
import com.quaranix.postit.persistence.settings.developerModeEnabled

import app.notes.OcrService as NoteTextRecognizer

import widget.Widgets

import androidx.core.os.bundleOf
import app.navigation.NotePicked
import app.navigation.Screenshot
import app.util.NAV_RESULT_KEY
import app.analytics.ExportObject
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.geo.ItemId
import app.navigation.ShowBoard
import app.navigation.PickNoteDestination
import app.navigation2.BoardDestination
import app.notes.OcrBatch
import app.sync.getNotes
import com.quaranix.postit.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull
import notedetails.NoteDetailsNote

class NoteDetailsViewModel(
    savedStateHandle: SavedStateHandle,
    private val boardRepository: BoardRepository,
    private val imageRepository: ImageRepository,
    private val analytics: Analytics,
    widgets: Widgets,
    val settingsRepository: SettingsRepository,
    private val fileManager: FileManager,
    private val noteTextRecognizer: NoteTextRecognizer
) : ViewModel() {

    /**
     * The routing input is read once at construction and cast without a check, so a missing or
     * differently typed entry throws here.
     */
    private val routingInput =
            savedStateHandle.get<Parcelable>("com.melsanor.apputils.android.fragment.contract:input") as NoteDetailsInput
    private val noteId = routingInput.selectedNoteUuid

    /**
     * Kept in the saved state so that at most one widget action is logged even after the process
     * is recreated.
     */
    private var hasLoggedWidgetAction: Boolean by savedStateHandle.savedStateProperty { false }

    private var initResult = true
    /**
     * Starts at construction; initResult stays true until the first emitted note is seen, and is
     * false when that note is null.
     */
    private val job = viewModelScope.launch {
        initResult = boardRepository.observeNote(noteId).first() != null
    }

    /**
     * Release builds still count as debug when the developer options widget setting is enabled.
     */
    private val debugBuild: Boolean = !BuildConfig.RELEASE || widgets.developerOptions.isEnabled()

    private val noteFlow = combine(boardRepository.observeNote(noteId).filterNotNull(), noteTextRecognizer.state) { note, text ->
        note to text
    }.map { (note, text) ->
        // Scanned text is only kept in debug builds
        note to text.takeIf { debugBuild }
    }.buffer(-1).shareIn(viewModelScope + Dispatchers.Default, SharingStarted.Eagerly, 1)

    /**
     * Capacity of one lets a single action wait without a collector; stateFlow drains this
     * channel, so each action reaches only one collector; a collector that stops (the screen
     * covered) leaves the channel open for the next.
     */
    val actions = Channel<Any>(1)

    val stateFlow = flow {
        emitAll(actions.receiveAsFlow())
    }

    fun logWidgetAction(action: WidgetAction) {
        // Only sourced inputs carry a source, so other inputs never log widget actions.
        if (routingInput !is SourcedNoteDetailsInput) return
        val source = routingInput.initiatedFrom
        // The details were opened from a widget
        if (source == InitiatedFrom.WIDGET && !hasLoggedWidgetAction) {
            hasLoggedWidgetAction = true
            run {
                analytics.logEvent("NoteDetails-WidgetAction", "action" to when (action) {
                    WidgetAction.NAVIGATE_UP -> "navigate-up"
                    WidgetAction.NAVIGATE_BACK -> "navigate-back"
                    WidgetAction.EXPORT -> "export"
                    WidgetAction.UNFAVORITE -> "unfavorite"
                    WidgetAction.DELETE -> "delete"
                    WidgetAction.MOVE_TO_BOARD -> "show-in-board"
                    WidgetAction.EDIT_NOTE -> "edit-note"
                    WidgetAction.EDIT_TEXT -> "edit-text"
                    WidgetAction.SCROLL -> "scroll"
                    WidgetAction.CLOSE_APP -> "close-app"
                })
            }
        }
    }

    /**
     * A null bitmap from the repository is turned into FileNotFoundException, so callers handle
     * one failure type.
     */
    @Throws(FileNotFoundException::class)
    suspend fun loadBitmap(imageUuid: ImageUuid, deviceWidth: Int, deviceHeight: Int): Bitmap {
        val size = imageRepository.pickSize(deviceWidth, deviceHeight)
        return imageRepository.loadBitmap(imageUuid, size, false)
                ?: throw FileNotFoundException("No bitmap for UUID $imageUuid")
    }

    suspend fun loadSetting(): Any {
        return settingsRepository.awaitCurrent()
    }

    /**
     * Marks the note a favourite, or no longer one, as its stored state says.
     */
    fun toggleFavorite(noteUuid: SyncId) {
        viewModelScope.launch {
            val note = boardRepository.observeNote(noteUuid).first() ?: return@launch
            val favorite = note.favoriteTimestamp == null
            if (!favorite) {
                logWidgetAction(WidgetAction.UNFAVORITE)
            }
            boardRepository.operationsQueue.enqueue(NoteFlagUpdateAction(noteUuid, favorite))
        }
    }

    val boardUuid: ItemId get() = routingInput.boardUuid

    /**
     * The notes of the routed note's group, as the carousel shows them, in the group's order; a
     * deletion changes the notes and their group at once, and the same list comes only once.
     */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    val notes: Flow<List<NoteDetailsNote>> = flow {
        val groupUuid = boardRepository.observeNote(noteId).filterNotNull().first().groupUuid
        emitAll(combine(
            boardRepository.getNotes(boardUuid),
            boardRepository.database.groupDao.selectByBoard(boardUuid).asFlow().mapToList(Dispatchers.IO),
            noteTextRecognizer.state,
        ) { notes, groups, recognising ->
            val group = groups.firstOrNull { it.uuid == groupUuid } ?: return@combine emptyList()
            val noteGroup = app.note.Group(group.uuid, group.boardUuid, group.name, group.width, group.height,
                group.positionX, group.positionY, group.layoutType, group.color, emptyList(), null)
            notes.filter { it.groupUuid == groupUuid }.sortedBy { it.groupIndex }
                .map { NoteDetailsNote(noteGroup, app.note.Note(it), it.uuid in recognising) }
        })
    }.distinctUntilChanged().shareIn(viewModelScope + Dispatchers.Default, SharingStarted.Eagerly, 1)

    /** The note the carousel has centred; the fragment reports it as the carousel snaps. */
    val selectedNoteUuid = MutableStateFlow(noteId)

    val selectedNote: Flow<NoteDetailsNote> = combine(notes, selectedNoteUuid) { notes, uuid ->
        notes.firstOrNull { it.uuid == uuid }
    }.filterNotNull().distinctUntilChanged()

    /** Whether a note's text is being edited; the carousel moves up for the keyboard meanwhile. */
    val editingState = MutableStateFlow(false)

    /** Scrolls are logged as widget actions unless the screen was opened from a widget. */
    var trackScrolling = true

    /** Only a browsed note can be made a favourite; a picked one is only chosen. */
    val isFavoritesEnabled: Boolean get() = routingInput is SourcedNoteDetailsInput

    /**
     * The report-a-problem entry shows where the debug screens do: in a debug build, or while
     * developer mode is on (followed as the settings change, as the menu is shown).
     */
    val isBugReportEnabled: Flow<Boolean> =
        settingsRepository.settings.map { !BuildConfig.RELEASE || it.developerModeEnabled }.distinctUntilChanged()

    suspend fun awaitNotesLoaded() {
        notes.first()
    }

    fun selectNote(noteUuid: SyncId) {
        selectedNoteUuid.value = noteUuid
    }

    /**
     * Deletes the note through the board update effect, which tells the board and note widgets; its
     * board is marked changed so that the deletion syncs.
     */
    fun deleteNote(noteUuid: SyncId) {
        logWidgetAction(WidgetAction.DELETE)
        viewModelScope.launch {
            boardRepository.operationsQueue.enqueue(BoardUpdateEffect(noteUuid))
            boardRepository.setBoardsDirty(setOf(boardUuid), true)
            analytics.logEvent("NoteDetails-Deleted")
        }
    }

    /** Shows the board the note is on. */
    fun showInBoard(noteUuid: SyncId) {
        logWidgetAction(WidgetAction.MOVE_TO_BOARD)
        actions.trySend(BoardDestination(ShowBoard(boardUuid)))
    }

    /** Answers the note picked to whoever asked under the pick's result key. */
    fun pickNote(noteUuid: SyncId) {
        val input = routingInput as? PickNoteDestination ?: return
        actions.trySend(input.resultKey to bundleOf(NAV_RESULT_KEY to NotePicked(noteUuid)))
    }

    /** Share asks the fragment to share the selected note; the bug report opens its debug screen. */
    fun onMenuItemClick(itemId: Int): Boolean {
        if (itemId == R.id.action_share) {
            analytics.trackShareBoardSelected(ExportObject.NOTE, 1)
            logWidgetAction(WidgetAction.EXPORT)
        } else if (itemId != R.id.action_bugReport) {
            return false
        }
        actions.trySend(itemId)
        return true
    }

    /**
     * Keeps [picture] (note details as the bug report was asked for) in a temporary file, the
     * screenshot that the report's mail attaches.
     */
    suspend fun saveScreenshot(picture: Bitmap): Screenshot = withContext(Dispatchers.IO) {
        val name = java.util.UUID.randomUUID()
        fileManager.getFileForUuid(name).outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Screenshot(name.toString(), Bitmap.CompressFormat.PNG)
    }

    /** Stores the text the user corrected (the note's own text, kept apart from what OCR found). */
    suspend fun saveDisplayText(noteUuid: SyncId, text: String) {
        boardRepository.updateNoteText(noteUuid, boardUuid, text)
    }

    /** The name of the note's board, as the OCR approval names it. */
    suspend fun boardName(): String = withContext(Dispatchers.IO) {
        boardRepository.database.boardQueries.selectByUuid(boardUuid).executeAsOneOrNull()?.name.orEmpty()
    }

    /** Recognises the note's text again (a retry forces a run past the earlier result). */
    suspend fun runOcr(noteUuid: SyncId, retry: Boolean) =
        noteTextRecognizer.recognize(OcrBatch(setOf(noteUuid), force = retry, retryOcr = retry))

    /**
     * Suspends until the first note lookup finishes, so the result reflects whether the note
     * existed when the screen opened.
     */
    suspend fun awaitInitResult(): Boolean {
        job.join()
        return initResult
    }
}
