/*
 * Holds the state of one board screen: the board, its notes, captures, sync state and menu, each
 * shared from repository flows keyed by the board id read from saved state. Note and group edits
 * from the screen update pendingNotes in memory, set changePending and launch the repository write
 * in applicationScope, so the write outlives the screen. One-shot requests for the fragment (OCR
 * results, capture launches, previews, group selection) travel through channels exposed as flows.
 * Creation also starts OCR when approved, tracks foreground time and starts a synchronization.
 * onCleared synchronizes again if changePending is set.
 */
package app.board4

import app.analytics.SharingAnalytics as Analytics
import app.analytics.AnalyticsTracker
import app.analytics.CaptureSource as TextSource
import app.board.layout.OverlayController as BoardNote
import android.content.Context
import android.net.Uri
import android.os.Parcelable
import android.os.SystemClock
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.sync.SyncController as BoardRepository
import app.sync.ImageProcessor
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.settings.SettingsRepository
import app.geo.ItemId as BoardUuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.WhileSubscribed
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import app.board.layout.NamedState as BoardInfo
import model.BoardNotes
import app.board.layout.GroupBoard
import app.board.layout.NoteGroup
import app.board.layout.StateWithNotes
import app.board.layout.GroupState
import app.navigation.BoardInput
import app.content.OcrErrorType as OcrResult
import app.note.NoteTexts
import app.content.ParcelableUuid2
import app.geo.SyncId
import app.content.ActiveState
import app.geo.FolderId as CaptureUuid
import app.analytics.AnalyticsEvent
import app.navigation.CaptureArguments
import app.navigation.Import
import app.sync.ImageRepository
import app.notes.OcrBatch
import app.notes.OcrService as NoteTextRecognizer
import app.sync.BoardSyncState
import app.sync.BoardSynchronizerRepository
import app.sync.addNote
import app.sync.deleteGroup
import app.sync.getBoard
import app.sync.getBoardInfo
import app.sync.getCaptures
import app.sync.getNoteTexts
import app.sync.getNotes
import app.sync.refreshBoard
import app.tormera.TormeRaManager
import app.sync.reorderNotes
import app.sync.updateGroup
import app.sync.updateNote

@OptIn(ExperimentalCoroutinesApi::class)
class BoardViewModel(
    val context: Context,
    val applicationScope: CoroutineScope,
    applicationState: StateFlow<ActiveState>,
    savedStateHandle: SavedStateHandle,
    val boardRepository: BoardRepository,
    val analytics: Analytics,
    private val imageRepository: ImageProcessor,
    private val noteTextRecognizer: NoteTextRecognizer,
    private val settingsRepository: SettingsRepository,
    private val accountsRepository: AccountsRepository,
    private val boardSynchronizerRepository: BoardSynchronizerRepository
) : ViewModel() {

    /**
     * Set by the note and group edit methods and by addCapturedNote; onCleared runs one more
     * synchronization only while it is true, and resets it.
     */
    var changePending = false

    /**
     * A missing entry or one of another type fails the cast, so the screen must be opened with a
     * BoardInput such as ShowBoard.
     */
    val boardUuid: BoardUuid =
        (savedStateHandle.get<Parcelable>("com.melsanor.apputils.android.fragment.contract:input") as BoardInput).boardUuid

    val board: SharedFlow<GroupBoard?>
    val boardInfo: SharedFlow<BoardInfo?>
    /**
     * Latest note texts by note id, kept current by a collector started in init and reread by
     * awaitOcrTitle; empty until the first value arrives.
     */
    var noteTexts: Map<SyncId, NoteTexts>

    // Realtime at which the timer was last started, Long.MIN_VALUE while it is stopped.
    private var startedElapsedTime: Long
    /**
     * Foreground time gathered over earlier active periods; getElapsedTime adds the running period
     * to it.
     */
    private var accumulatedElapsedTime: Duration
    /**
     * Capacity one: trySend fails and drops a result while an earlier one is still uncollected.
     */
    private val eventChannel: Channel<OcrResult>
    val events: Flow<OcrResult>
    val uiState: SharedFlow<BoardUiState>
    val syncState: SharedFlow<BoardSyncState>
    /**
     * States added with no notes and left unchanged since, keyed by their uuid in insertion order;
     * edits, opening, removal and deletion take entries out.
     */
    val pendingNotes: LinkedHashMap<ParcelableUuid2, GroupState>
    /**
     * Tracks whether syncState is Syncing, but only while observeCloudSync is being collected.
     */
    val isBusy: MutableStateFlow<Boolean>
    val canSync: SharedFlow<Boolean>
    val isSelecting: MutableStateFlow<Boolean>
    val actionsEnabled: SharedFlow<Boolean>

    init {
        // Sharing stays active for five seconds after the last subscriber leaves, and the cached
        // value is dropped as soon as it stops, so a later subscriber waits for a fresh load.
        board = boardRepository.getBoard(boardUuid)
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed(5.seconds, Duration.ZERO), 1)
        // Equal consecutive boards are filtered out here, so boardInfo and syncState restart their
        // inner flows only on a real change; canSync follows board directly and restarts on every
        // emission.
        val distinctBoard = board.distinctUntilChanged()
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed(replayExpirationMillis = 0), 1)
        boardInfo = distinctBoard
            .flatMapLatest { board -> imageRepository.getBoardInfo(board) }
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed(5.seconds, Duration.ZERO), 1)

        // Started eagerly so noteTexts fills as soon as the view model exists, with or without a
        // screen collecting.
        val noteTextsFlow = boardRepository.getNoteTexts(boardUuid)
            .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

        noteTexts = emptyMap()
        startedElapsedTime = Long.MIN_VALUE
        accumulatedElapsedTime = Duration.ZERO
        eventChannel = Channel(1)
        events = eventChannel.receiveAsFlow()

        // combine emits only once the notes, the recognizer state and the texts have each produced
        // a value, then again on any change to one of them.
        val notes = combine(
            boardRepository.getNotes(boardUuid),
            noteTextRecognizer.state,
            noteTextsFlow
        ) { notes, recognition, texts ->
            BoardNotes(notes, recognition, texts)
        }.shareIn(viewModelScope, SharingStarted.Eagerly, 1)

        // Replay is zero, so a collector that joins while sharing is already running gets nothing
        // until one of the four sources emits again; equal states are dropped.
        uiState = combine(
            notes,
            boardRepository.getCaptures(boardUuid),
            accountsRepository.accounts,
            settingsRepository.settings
        ) { boardNotes, captures, accounts, settings ->
            BoardUiState(boardNotes, captures, accounts.isNotEmpty(), settings.isOcrApproved)
        }
            .distinctUntilChanged()
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 0)

        syncState = distinctBoard
            .flatMapLatest { board -> boardSynchronizerRepository.getSyncState(board) }
            .distinctUntilChanged()
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed(replayExpirationMillis = 0), 1)

        pendingNotes = LinkedHashMap()
        isBusy = MutableStateFlow(false)
        canSync = board
            .flatMapLatest { board -> boardSynchronizerRepository.canSync(board) }
            .distinctUntilChanged()
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed(replayExpirationMillis = 0), 1)
        isSelecting = MutableStateFlow(false)

        // Enabled only when not busy, syncable and not selecting; for example busy false, sync
        // true, selecting true gives false.
        actionsEnabled = combine(
            isBusy,
            canSync,
            isSelecting
        ) { busy, sync, selecting -> !busy && sync && !selecting }
            .distinctUntilChanged()
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed(replayExpirationMillis = 0), 1)

        // Mirrors the shared texts into a plain field so non-suspending callers such as
        // onNoteGroupChanged can read them.
        viewModelScope.launch {
            noteTextsFlow.collect { noteTexts = it }
        }
        // Reads every stored note once if OCR is approved, sending the result to events.
        viewModelScope.launch {
            if (isOcrApproved()) {
                performOcr()
            }
        }
        // Only time spent with the application in the foreground is counted.
        viewModelScope.launch {
            // A StateFlow never repeats an equal value, so active and inactive values alternate:
            // active at 1000 ms and inactive at 4000 ms adds 3 s to the total.
            applicationState.collect { state ->
                if (state == ActiveState.ACTIVE) {
                    startedElapsedTime = SystemClock.elapsedRealtime()
                } else {
                    // The running span must be folded in before the start time is reset; otherwise
                    // getElapsedTime would return only the old total.
                    accumulatedElapsedTime = getElapsedTime()
                    startedElapsedTime = Long.MIN_VALUE
                }
            }
        }
        // Runs on the IO dispatcher as soon as the view model is created and is cancelled along
        // with viewModelScope.
        viewModelScope.launch(Dispatchers.IO) {
            boardSynchronizerRepository.synchronize(boardUuid)
        }
    }

    /** The capture images the fragment's capture-to-board animation loads. */
    val captureRepository: ImageRepository
        get() = imageRepository as ImageRepository

    // Capture-screen launches asked for by the plus button; the fragment holds the launcher.
    private val captureRequestChannel = Channel<CaptureArguments>(Channel.CONFLATED)
    /**
     * Conflated, so the send in requestCapture never suspends, and an uncollected request is
     * replaced by a newer one.
     */
    val captureRequests: Flow<CaptureArguments> = captureRequestChannel.receiveAsFlow()
    // One capture preview per imported image, shown in turn by the fragment.
    private val capturePreviewChannel = Channel<Import>(Channel.UNLIMITED)
    /**
     * Unlimited, so trySend in importNotes succeeds for every picked image while the channel is
     * open.
     */
    val capturePreviewRequests: Flow<Import> = capturePreviewChannel.receiveAsFlow()
    private val selectGroupChannel = Channel<ParcelableUuid2>(Channel.CONFLATED)
    /**
     * Conflated: only the latest group to select is kept until the fragment collects it.
     */
    val selectGroupRequests: Flow<ParcelableUuid2> = selectGroupChannel.receiveAsFlow()
    /**
     * The running manual sync, or null when none; only syncBoard sets and clears it.
     */
    private var cloudSyncJob: Job? = null

    /** Notes that left the board's stored notes since its previous value (deleted or moved away). */
    val removedNoteIds: Flow<Set<SyncId>> = boardRepository.getNotes(boardUuid)
        .map { notes -> notes.mapTo(HashSet()) { it.uuid } as Set<SyncId> }
        .runningFold(Pair(emptySet<SyncId>(), emptySet<SyncId>())) { last, current -> Pair(current, last.first - current) }
        .map { it.second }
        .filter { it.isNotEmpty() }

    /**
     * The actions sheet's menu: OCR runs while any of the board's notes is being read, the board's
     * capture count, and whether the board can sync to the cloud.
     */
    val menuState: Flow<MenuState> = combine(
        combine(boardRepository.getNotes(boardUuid), noteTextRecognizer.state) { notes, reading ->
            if (notes.any { it.uuid in reading }) OcrState.OPERATION_IN_PROGRESS else OcrState.READY
        },
        boardRepository.getCaptures(boardUuid),
        canSync,
    ) { ocr, captures, sync -> MenuState(ocr, captures.size, sync) }

    /** A finished capture or capture preview hands back its capture; its notes' group is selected. */
    /** Each picked image is previewed (note detection) before it lands on this board. */
    fun importNotes(uris: List<Uri>) {
        for (uri in uris) {
            capturePreviewChannel.trySend(Import(uri, boardUuid))
        }
    }

    suspend fun requestCapture() {
        captureRequestChannel.send(CaptureArguments("board", boardUuid))
    }

    /**
     * A capture's notes are stored in a new group of this board by the capture screen; once the
     * board holds that group, it is selected.
     */
    suspend fun addCapturedNote(captureUuid: CaptureUuid) {
        // Group keys before the capture lands; empty when the board has not loaded yet.
        val before = board.first()?.groupsByUuid?.keys.orEmpty().toSet()
        changePending = true
        // Suspends until the board holds a group key that was not present before.
        val added = board.first { it != null && it.groupsByUuid.keys.any { uuid -> uuid !in before } }
        // Among the new keys, the last in the map's iteration order is chosen; before {a, b} and
        // now {a, b, c} selects c.
        selectGroupChannel.send(added!!.groupsByUuid.keys.last { it !in before })
    }

    suspend fun trackBoardOpened() {
        (analytics as AnalyticsTracker).trackEvent(AnalyticsEvent("Board-Opened"))
    }

    /** Notes removed from the board are no longer pending as untouched new notes. */
    fun onNotesRemoved(noteIds: Set<SyncId>) {
        // Pending keys are ParcelableUuid2 and removed ids are SyncId, so they are matched by
        // their raw value, each pending key against every removed id.
        pendingNotes.keys.removeAll { uuid -> noteIds.any { it.raw == uuid.uuid } }
    }

    /** Synchronizes this board now, as a manual sync; cancelCloudSync stops the run. */
    suspend fun syncBoard() {
        // Launched in applicationScope so the sync keeps going if the screen goes away, while the
        // caller still waits for it through join.
        val job = applicationScope.launch(Dispatchers.IO) { (boardSynchronizerRepository as TormeRaManager).startManualSync(boardUuid) }
        cloudSyncJob = job
        job.join()
        // Reached once the job ends, whether it completed or was cancelled through
        // cancelCloudSync.
        cloudSyncJob = null
    }

    /**
     * Recognises a note dropped as a group title; the fragment renames the group from [noteTexts]
     * when it ends, so they are read again first.
     */
    suspend fun awaitOcrTitle(noteUuid: SyncId, groupUuid: ParcelableUuid2) {
        // Only this one note is recognised; the result is dropped if an earlier event is still
        // uncollected.
        eventChannel.trySend(noteTextRecognizer.recognize(OcrBatch(listOf(noteUuid), false, false)))
        // Reads the stored texts directly rather than waiting for the init collector, so noteTexts
        // is current when this returns.
        noteTexts = boardRepository.getNoteTexts(boardUuid).first()
    }

    /** The board the screen shows (later loads are reconciled into it); null until it is shown. */
    var shownBoard: GroupBoard? = null

    /** The board's view was first created: its content statistics are reported. */
    suspend fun onBoardShown(board: GroupBoard) {
        shownBoard = board
        // The capture count is read once; noteCount sums notes over all groups, so groups of 2 and
        // 3 notes give noteCount 5 and groupCount 2.
        val captureCount = boardRepository.getCaptures(boardUuid).first().size
        (analytics as AnalyticsTracker).trackEvent(
            AnalyticsEvent(
                "Board-ContentStatistics",
                mapOf("noteCount" to board.groupsView.sumOf { it.notes.size }, "groupCount" to board.groupsView.size, "captureCount" to captureCount),
            )
        )
    }

    /** A note opened from the board counts as a change to its group, so the group is no longer pending. */
    fun openNote(note: BoardNote) {
        // When selected is null, nothing is removed.
        note.selected?.let { pendingNotes.remove(it.state.uuid) }
    }

    /** While the board synchronizes, the board's actions are busy. */
    suspend fun observeCloudSync() {
        // Suspends for as long as the caller collects; Syncing is matched by identity.
        syncState.collect { isBusy.value = it === LoadState.Syncing }
    }

    /** Groups that left the board (deleted here or by a sync) are no longer pending. */
    suspend fun observeGroupDeletion() {
        // A null board leaves pending entries untouched; otherwise keys missing from the board's
        // groups are dropped.
        board.collect { shown -> if (shown != null) pendingNotes.keys.retainAll(shown.groupsByUuid.keys) }
    }

    fun cancelCloudSync() {
        // Does nothing when no manual sync is running.
        cloudSyncJob?.cancel()
    }

    suspend fun refreshBoard() = boardRepository.refreshBoard(boardUuid)

    /** The board's captures' uuids. */
    suspend fun loadCaptures() = boardRepository.getCaptures(boardUuid).first().map { it.uuid }

    /**
     * The accumulated total plus, while the timer runs, the span since it started; 3 s accumulated
     * and a start 2000 ms ago give 5 s.
     */
    fun getElapsedTime(): Duration {
        val running = if (startedElapsedTime > Long.MIN_VALUE) {
            (SystemClock.elapsedRealtime() - startedElapsedTime).toDuration(DurationUnit.MILLISECONDS)
        } else {
            Duration.ZERO
        }

        return accumulatedElapsedTime + running
    }

    suspend fun isOcrApproved(): Boolean {
        // Reads the current settings once rather than following later changes.
        return settingsRepository.awaitCurrent().isOcrApproved
    }

    fun onNoteAdded(board: GroupBoard, note: StateWithNotes) {
        // Only a state added with no notes becomes pending, and it stays pending until it is
        // edited, opened or removed.
        if (note.notes.isEmpty()) {
            pendingNotes[note.state.uuid] = note.state
        }

        changePending = true
        applicationScope.launch { boardRepository.addNote(boardUuid, note) }
    }

    fun onNoteChanged(board: GroupBoard, note: StateWithNotes) {
        // The entry leaves pendingNotes unless the state is still empty and equal to the stored
        // one.
        forgetPendingNote(note)

        changePending = true
        applicationScope.launch { boardRepository.updateNote(boardUuid, note) }
    }

    fun onNoteGroupChanged(
        board: GroupBoard,
        group: NoteGroup,
        titleNote: BoardNote?,
        previousTitleNote: BoardNote?
    ) {
        // A null title means the title note was detached; otherwise the source of its text is
        // classified for analytics.
        if (titleNote == null) {
            (analytics as AnalyticsTracker).trackTitleNoteDetach()
        } else {
            val texts = noteTexts[titleNote.state.uuid]
            // Checked in the order digital, user, detected, so a note with both digital and user
            // text counts as Digital.
            val textSource = when {
                texts?.digitalText != null -> TextSource.Digital
                texts?.userProvidedText != null -> TextSource.User
                texts?.detectedText != null -> TextSource.Ocr
                else -> TextSource.None
            }

            if (previousTitleNote == null) {
                (analytics as AnalyticsTracker).trackTitleNoteAttach(textSource)
            } else {
                (analytics as AnalyticsTracker).trackTitleNoteReplace(textSource)
            }

            // Only when a title is set: the group's snapshot is checked, so the group stops being
            // pending unless it is still empty and unchanged.
            forgetPendingNote(group.createSnapshot())
        }

        changePending = true
        // Read synchronously, before the write is launched, so the repository gets the value as it
        // stands during this call.
        val currentTitleUuid = group.state.titleNote?.state?.uuid
        applicationScope.launch {
            boardRepository.updateGroup(boardUuid, group, titleNote, currentTitleUuid)
        }
    }

    fun onNotesReordered(
        board: GroupBoard,
        groupBefore: StateWithNotes,
        groupAfter: StateWithNotes,
        movedNoteIds: List<SyncId>
    ) {
        // Judged on the group as it is after the reorder.
        forgetPendingNote(groupAfter)

        changePending = true
        applicationScope.launch { boardRepository.reorderNotes(boardUuid, groupBefore, groupAfter, movedNoteIds) }
    }

    /**
     * Does not set changePending, so a deletion alone starts no synchronization in onCleared.
     */
    suspend fun deleteGroup(groupUuid: ParcelableUuid2) = boardRepository.deleteGroup(boardUuid, groupUuid)

    suspend fun performOcr(): OcrResult {
        // Recognises every note stored for the board in one batch; the result is returned and also
        // sent to events, where it is dropped if the channel is full.
        val result = noteTextRecognizer.recognize(OcrBatch(boardRepository.getNotes(boardUuid).first().map { it.uuid }, false, false))
        eventChannel.trySend(result)
        return result
    }

    private fun forgetPendingNote(note: StateWithNotes) {
        val state = note.state
        // A state that was never pending is ignored.
        val pending = pendingNotes[state.uuid] ?: return

        // An empty note that has not changed stays pending.
        if (
            note.notes.isEmpty() &&
            pending == state
        ) {
            return
        }

        pendingNotes.remove(state.uuid)
    }

    override fun onCleared() {
        // viewModelScope is already cancelled when onCleared runs, so the final synchronization is
        // launched in applicationScope.
        applicationScope.launch {
            if (changePending) {
                changePending = false
                boardSynchronizerRepository.synchronize(boardUuid)
            }
        }
    }
}
