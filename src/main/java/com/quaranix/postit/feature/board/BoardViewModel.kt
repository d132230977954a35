/*
 * Holds the state of one board for its screen and sends note edits to the repository. The board
 * uuid comes from saved state. Repository flows are shared in viewModelScope and combined into
 * uiState. A separate eager subscription keeps currentNoteStates current, so edit callbacks can
 * read note text state synchronously for analytics. Each edit callback sets hasChanges, reconciles
 * pendingNotes and launches its repository write on applicationScope rather than viewModelScope.
 * Title note events run text recognition and push each result into a one-slot channel that is read
 * through recognizedTextFlow.
 */
package com.quaranix.postit.feature.board

import analytics.Analytics
import analytics.TitleNoteTextType

import android.content.Context
import android.os.Parcelable
import android.os.SystemClock

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import data.BoardRepository
import data.ImageRepository

import ids.BoardUuid
import ids.NoteUuid

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.WhileSubscribed
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch

import model.Board
import model.BoardItem
import model.Note
import model.NoteGroup
import model.TitleNote

import navigation.BoardInput

import notes.NoteTextState

import recognition.TextRecognitionRequest
import recognition.TextRecognitionResult

import settings.SettingsRepository

import textrecognition.NoteTextRecognizer

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/** ViewModel for a single board; exposes its state and saves note edits. */
@OptIn(ExperimentalCoroutinesApi::class)
class BoardViewModel(
    val context: Context,
    val applicationScope: CoroutineScope,
    titleNoteEvents: Flow<Unit>,
    savedStateHandle: SavedStateHandle,
    val boardRepository: BoardRepository,
    val analytics: Analytics,
    val imageRepository: ImageRepository,
    val noteTextRecognizer: NoteTextRecognizer,
    val settingsRepository: SettingsRepository,
) : ViewModel() {

    /**
     * Set by every edit callback and never cleared in this class.
     */
    var hasChanges = false

    /**
     * Construction throws if the saved input is absent or is not a BoardInput.
     */
    val boardUuid: BoardUuid = (savedStateHandle.get<Parcelable>(
        "com.melsanor.apputils.android.fragment.contract:input"
    ) as BoardInput).boardUuid

    /**
     * Upstream stays active for 5 seconds after the last subscriber leaves. The replayed board is
     * dropped as soon as sharing stops, so a late subscriber never receives an old board.
     */
    val boardFlow = boardRepository.observeBoard(boardUuid)
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(5.seconds, Duration.ZERO), 1)

    /**
     * Equal consecutive boards are filtered out, so notesFlow and boardSummary recompute only on
     * real changes.
     */
    private val distinctBoardFlow = boardFlow
        .distinctUntilChanged()
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(replayExpirationMillis = 0), 1)

    /**
     * mapLatest cancels an unfinished mapping when a newer board arrives. A null board yields null
     * children.
     */
    val notesFlow = distinctBoardFlow
        .mapLatest { board -> board?.children }
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(5.seconds, Duration.ZERO), 1)

    /**
     * Started eagerly so that currentNoteStates fills even while no UI is subscribed.
     */
    private val noteStates = boardRepository.observeNoteTextStates(boardUuid)
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    // Latest value of noteStates, keyed by note uuid
    var currentNoteStates: Map<NoteUuid, NoteTextState> = emptyMap()

    // Long.MIN_VALUE while no active period is running
    var startedAtMillis: Long = Long.MIN_VALUE
    /**
     * Time from periods that have already ended. totalDuration adds the running period on top.
     */
    var accumulatedDuration: Duration = Duration.ZERO

    /**
     * With capacity 1, trySend fails without suspending while an earlier result is unread, and the
     * new result is dropped.
     */
    val recognizedText = Channel<TextRecognitionResult>(1)
    /**
     * Each result is delivered to only one collector.
     */
    val recognizedTextFlow = recognizedText.receiveAsFlow()

    /**
     * The inner combine is shared eagerly, so notes, progress and states keep flowing with no UI
     * attached. The outer flow emits only when the assembled state differs, and with replay 0 a
     * new subscriber gets only later emissions.
     */
    val uiState = combine(
        combine(
            boardRepository.observeNotes(boardUuid),
            noteTextRecognizer.progress,
            noteStates,
        ) { notes, progress, states -> Triple(notes, progress, states) }
            .shareIn(viewModelScope, SharingStarted.Eagerly, 1),
        boardRepository.observeGroups(boardUuid),
    ) { (notes, progress, states), groups -> BoardUiState(notes, groups, progress, states) }
        .distinctUntilChanged()
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 0)

    /**
     * Two boards that differ only outside their summary produce no new emission.
     */
    val boardSummary = distinctBoardFlow
        .mapLatest { board -> board?.summary }
        .distinctUntilChanged()
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(replayExpirationMillis = 0), 1)

    // Notes added without children, kept until a later change no longer matches them
    val pendingNotes = LinkedHashMap<NoteUuid, Note>()

    init {
        viewModelScope.launch { noteStates.collect { currentNoteStates = it } }

        viewModelScope.launch { fetchBoard() }

        // collect runs one recognition at a time. Events that arrive meanwhile wait until the
        // current recognize call returns.
        viewModelScope.launch { titleNoteEvents.collect { recognizeText() } }
    }

    suspend fun fetchBoard() = boardRepository.loadBoard(boardUuid)

    /**
     * Example: accumulatedDuration 2 s with a period started 1500 ms ago gives 3.5 s. With
     * startedAtMillis at Long.MIN_VALUE, only the accumulated time counts.
     */
    val totalDuration: Duration
        get() = accumulatedDuration + if (startedAtMillis > Long.MIN_VALUE) {
            (SystemClock.elapsedRealtime() - startedAtMillis).milliseconds
        } else {
            Duration.ZERO
        }

    suspend fun observeSettings() = settingsRepository.getSettings().textRecognitionEnabled

    /**
     * Only childless items are recorded. A repeated uuid overwrites the earlier pending note.
     */
    fun onNoteAdded(board: Board, item: BoardItem) {
        if (item.children.isEmpty()) {
            val note = item.note
            pendingNotes[note.uuid] = note
        }
        hasChanges = true
        // The write is fire-and-forget, and its failures are not observed here.
        applicationScope.launch { boardRepository.addItem(boardUuid, item) }
    }

    fun onNoteChanged(board: Board, item: BoardItem) {
        removeStaleNote(item)
        hasChanges = true
        applicationScope.launch { boardRepository.updateItem(boardUuid, item) }
    }

    fun onTitleNoteChanged(board: Board, group: NoteGroup, titleNote: TitleNote?, replacedTitleNote: TitleNote?) {
        if (titleNote == null) {
            analytics.track("TitleNote-Detach")
        } else {
            val textState = currentNoteStates[titleNote.note.uuid]
            // Priority is edited, then recognized, then pending. A note with no state entry counts
            // as NONE.
            val textType = when {
                textState?.editedText != null -> TitleNoteTextType.EDITED
                textState?.recognizedText != null -> TitleNoteTextType.RECOGNIZED
                textState?.pendingRecognition != null -> TitleNoteTextType.PENDING
                else -> TitleNoteTextType.NONE
            }
            if (replacedTitleNote == null) {
                analytics.track("TitleNote-Attach", "text" to textType.toString())
            } else {
                analytics.track("TitleNote-Replace", "text" to textType.toString())
            }
            // Checked only when a title note is attached, not on detach.
            removeStaleNote(group.toBoardItem())
        }
        hasChanges = true
        // The uuid is read from the group before launching, so the repository receives the title
        // note that was set before this change.
        val currentTitleNote = group.details.titleNote
        val currentTitleNoteUuid = currentTitleNote?.note?.uuid
        applicationScope.launch {
            boardRepository.updateTitleNote(group, titleNote, currentTitleNoteUuid)
        }
    }

    fun onNoteMoved(board: Board, oldItem: BoardItem, newItem: BoardItem, newOrder: List<NoteUuid>) {
        removeStaleNote(newItem)

        hasChanges = true
        applicationScope.launch { boardRepository.moveItem(boardUuid, oldItem, newItem, newOrder) }
    }

    suspend fun recognizeText(): TextRecognitionResult {
        val request = TextRecognitionRequest(setOf(boardUuid))
        // Returns the result to the caller and also offers it to the channel.
        return noteTextRecognizer.recognize(request).also {
            recognizedText.trySend(it)
        }
    }

    fun removeStaleNote(item: BoardItem) {
        val note = item.note
        val pending = pendingNotes[note.uuid] ?: return
        // The entry survives only while the item is still childless and its text, x, y, rotation
        // and imageUuid equal the stored note. A moved note, whose x differs, is removed.
        if (item.children.isEmpty() && pending.text == note.text
            && pending.x == note.x
            && pending.y == note.y && pending.rotation == note.rotation
            && pending.imageUuid == note.imageUuid) return
        pendingNotes.remove(note.uuid)
    }
}
