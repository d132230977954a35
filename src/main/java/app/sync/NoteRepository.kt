package app.sync

import android.content.Context
import android.text.format.DateUtils
import dagger.Lazy
import app.board2.NoteActionTask
import app.board2.BoardImportAction
import app.board2.MarkBoardsDirtyAction
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOne
import app.cash.sqldelight.coroutines.mapToOneOrNull
import app.content.NoteColor
import app.content.Typefaces
import app.inject.getValue
import app.naming.uniqueBoardName
import app.fetch.NoteFetcher
import app.geo.ClientId
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId
import app.archive.importer.BoardImporter
import app.notes2.Board
import app.note.BoardModel
import app.note.NoteEditInfo
import app.note.BoardModel as UserId
import app.persistence.Database
import app.storage.BoardStore
import app.storage.Processor
import app.time.atSystemZone
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import app.board2.BoardMaintenanceAction
import app.board2.ImageRefreshTask
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.settings.SettingsRepository
import com.quaranix.postit.persistence.settings.updateNoAwait
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.WhileSubscribed
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.format.TextStyle
import java.util.Locale
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

class NoteRepository(
    internal val context: Context,
    applicationScope: CoroutineScope,
    operationsQueue: Lazy<BoardStore>,
    imageRepository: Lazy<ImageRepository>,
    noteTypefaceRepository: Lazy<Typefaces>,
    private val delegate: NoteFetcher,
    internal val database: Database,
    private val favoriteNotesListeners: Set<NoteListener>,
    internal val settingsRepository: SettingsRepository,
    internal val accountRepository: AccountsRepository,
    private val archiveImporter: Lazy<BoardImporter>
) : BoardRepository, Processor, SyncController {

    // A queue of operations that are performed in order.
    val operationsQueue: BoardStore by operationsQueue

    val imageRepository: ImageRepository by imageRepository

    val noteTypefaceRepository: Typefaces by noteTypefaceRepository

    private val lockedTags = LinkedHashMap<ItemId, LockedBoardConsumer>()
    private val mutex = Mutex()

    /**
     * Drops the user id, keeping only the board list from the shared flow.
     */
    override val boards by lazy { accountBoards.map { it.first } }

    // Boards paired with the id of the signed-in user.
    val accountBoards = combine(
        database.boardQueries.selectAll(false).asFlow().map { query -> query.executeAsList() },
        accountRepository.accounts.map { accounts -> accounts.identity?.user?.id?.let(::UserId) }
    ) { boards, userId -> boards to userId }
        .conflate()
        .shareIn(
            applicationScope + Dispatchers.Default,
            SharingStarted.WhileSubscribed(10.seconds, Duration.ZERO),
            replay = 1
        )

    // When the user's boards were last synced: the latest sync time of any board (null before the
    // first sync).
    val boardUpdates = database.boardQueries.selectAll(false).asFlow().mapToList(Dispatchers.IO)
        .map { boards -> boards.mapNotNull { it.lastSyncedTimestamp }.maxOrNull() }

    // Search terms of every board, built from board names, group names, dates and note texts.
    val searchIndex = combine(
        database.boardQueries.selectBoardsForSearch().asFlow().mapToList(Dispatchers.IO),
        database.groupDao.selectGroupsForSearch().asFlow().mapToList(Dispatchers.IO),
        database.captureQueries.selectCapturesForSearch().asFlow().mapToList(Dispatchers.IO),
        database.noteQueries.selectNoteTexts().asFlow().mapToList(Dispatchers.IO)
    ) { boards, groups, captures, notes ->
        val locale = Locale.getDefault()
        // Today, yesterday and their labels are computed once per rebuild, so a relative label is
        // only as fresh as the last database change that triggered the index.
        val today = LocalDate.now()
        val yesterday = today.minusDays(1)
        val now = System.currentTimeMillis()
        // Relative labels in the device language, such as the word for today, let a search for
        // that word match boards created or captured on that day.
        val todayLabel = DateUtils.getRelativeTimeSpanString(now, now, DateUtils.DAY_IN_MILLIS).toString()
        val yesterdayLabel = DateUtils.getRelativeTimeSpanString(
            now - DateUtils.DAY_IN_MILLIS, now, DateUtils.DAY_IN_MILLIS
        ).toString()
        val formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale)

        // Insertion-ordered maps keep boards and terms in the order they were first seen.
        val terms = LinkedHashMap<ItemId, MutableSet<String>>()
        fun termsFor(boardUuid: ItemId) = terms.getOrPut(boardUuid) { LinkedHashSet() }

        for (board in boards) {
            addWords(board.name, termsFor(board.uuid))
            addDateTerms(
                board.creationDate, locale, today, todayLabel, yesterday, yesterdayLabel, formatter,
                termsFor(board.uuid)
            )
        }
        for (group in groups) {
            addWords(group.name, termsFor(group.boardUuid))
        }
        for (capture in captures) {
            addDateTerms(
                capture.captureDate, locale, today, todayLabel, yesterday, yesterdayLabel, formatter,
                termsFor(capture.boardUuid)
            )
        }
        for (note in notes) {
            val noteTerms = termsFor(note.boardUuid)
            addWords(note.userProvidedText, noteTerms)
            addWords(note.digitalText, noteTerms)
            addWords(note.detectedText, noteTerms)
        }
        terms
    }
        .shareIn(
            applicationScope + Dispatchers.Default,
            SharingStarted.WhileSubscribed(10.seconds, 10.seconds),
            replay = 1
        )

    val noteCount = database.noteQueries.selectTotalCount().asFlow().mapToOne(Dispatchers.IO)
        .map { it.toInt() }
        .distinctUntilChanged()

    /**
     * Listeners get every board change for as long as the application scope lives; with no
     * listeners no collector is started.
     */
    init {
        if (favoriteNotesListeners.isNotEmpty()) {
            applicationScope.launch {
                accountBoards.collect { boards ->
                    favoriteNotesListeners.forEach { listener ->
                        listener.noteBoardsChanged(boards)
                    }
                }
            }
        }
        // The queue is started in the background so construction does not suspend.
        applicationScope.launch {
            operationsQueue.get()
        }
    }

    val currentUserId = accountBoards.map { it.second }.distinctUntilChanged()

    /** The signed-in user's favourite notes, newest favourite first (the favourites widgets). */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    fun favorites() = currentUserId.flatMapLatest { userId -> database.noteDao.selectFavorites(userId).asFlow().mapToList(Dispatchers.IO) }

    override suspend fun fetch(id: ClientId) = delegate.fetch(id)

    /**
     * Suspends until acquiring the given tag's lock for [boardId], at which point
     * it returns the board matching that id. A failure is returned instead if the board has been deleted,
     * or if it is locked with another tag and [waitForLock] is false.
     *
     * Release the lock by calling [releaseLock].
     */
    suspend fun acquireLock(boardId: ItemId, tag: LockReason, waitForLock: Boolean): Pair<LockFailure?, Board?> {
        // The map mutex is held only while reading and updating lockedTags, and every return path
        // before the wait unlocks it, so a waiter never blocks other boards while it sleeps on an
        // owner's lock.
        mutex.lock()
        var owner = lockedTags[boardId]

        // If the owner's tag matches or if there is no owner, let the locking commence.
        if (owner == null || owner.tag == tag) {
            // First, retrieve the board by its UUID.
            val board = database.boardQueries
                .selectByUuid(boardId)
                .executeAsOneOrNull()

            // A deleted board is reported before any owner entry is created, so no lock is left
            // behind for it.
            if (board == null) {
                mutex.unlock()
                return Pair(BoardNotFound, null)
            }

            // A new owner's mutex is locked at creation and stays locked until the count drops to
            // zero in releaseLock; other tags wait on it.
            if (owner == null) {
                val lock = Mutex()
                lock.lock()
                owner = LockedBoardConsumer(tag, lock)
            }
            // The same tag may acquire a board several times; each acquire adds one and each
            // release removes one, so the board is freed only after the last matching release.
            owner.lockCounter++
            lockedTags[boardId] = owner
            mutex.unlock()
            return Pair(null, board)
        }

        mutex.unlock()

        // Without waiting, the caller learns which tag holds the board.
        if (!waitForLock) {
            return Pair(BoardLocked(lockedTag = owner.tag), null)
        }

        // Wait until the current owner releases the board, then try again.
        owner.mutex.lock()
        owner.mutex.unlock()
        // Retrying from the top re-reads the owner map, since after the wait the board may be
        // free, held by the same tag again, or deleted.
        return acquireLock(boardId, tag, waitForLock)
    }

    suspend fun refreshSearchIndex(boardIds: Set<ItemId>) {
        // The status update with 0 is queued before the one with 1 that updateSearchIndex adds,
        // and the queue keeps that order.
        operationsQueue.enqueue(BoardStatusUpdater(boardIds, 0))
        updateSearchIndex(boardIds)
    }

    suspend fun updateSearchIndex(boardIds: Set<ItemId>) {
        operationsQueue.enqueue(BoardStatusUpdater(boardIds, 1))
    }

    suspend fun refreshSurveys() {
        // Boards are owned by a signed-in user only.
        val userId = accountRepository.awaitCurrent().identity?.user?.id?.let(::UserId) ?: return
        operationsQueue.enqueue(BoardMaintenanceAction(userId, 1))
    }

    suspend fun createBoard(): ItemId {
        val userId = accountRepository.awaitCurrent().identity?.user?.id?.let(::UserId)
        val boardId = operationsQueue.enqueue(BoardMaintenanceAction(userId, 0)) as ItemId

        settingsRepository.updateNoAwait { settings ->
            settings.copy(boardsCreated = settings.boardsCreated + 1)
        }
        return boardId
    }

    suspend fun refreshAllBoards() {
        val boardIds = database.boardQueries.selectAll(true)
            .executeAsList()
            .map { it.uuid }
            .toSet()

        // Marks every board returned by selectAll(true) as dirty with remote set.
        setBoardsDirty(boardIds, true)
    }

    /** Stores the text the user gave the note; the widgets showing it are drawn again. */
    suspend fun updateNoteText(noteUuid: SyncId, boardId: ItemId, text: String) {
        operationsQueue.enqueue(NoteActionTask(text, boardId, noteUuid))
    }

    suspend fun setBoardsDirty(boardIds: Set<ItemId>, remote: Boolean) {
        operationsQueue.enqueue(MarkBoardsDirtyAction(boardIds, remote))
    }

    /**
     * Unlocks the lock on [boardId] with the same tag that was [acquired][acquireLock].
     */
    suspend fun releaseLock(boardId: ItemId, tag: LockReason): Boolean {
        mutex.withLock {
            // Releasing a board that is not locked, or with a different tag, changes nothing and
            // returns false.
            val owner = lockedTags[boardId] ?: return false

            if (owner.tag != tag) {
                return false
            }

            // The board is removed from the map only when the count reaches zero; an earlier
            // release returns false even though it succeeded in decrementing.
            owner.lockCounter--
            if (owner.lockCounter == 0) {
                owner.mutex.unlock()
                lockedTags.remove(boardId)
                return true
            }
        }
        return false
    }

    suspend fun deleteBoard(boardId: ItemId) = operationsQueue.enqueue(BoardStatusUpdater(setOf(boardId), BoardStatusUpdater.MARK_BOARDS_AS_DELETED))

    suspend fun deleteBoards(boardIds: Set<ItemId>) = operationsQueue.enqueue(BoardStatusUpdater(boardIds, BoardStatusUpdater.MARK_BOARDS_AS_DELETED))

    /**
     * Duplicates the given boards, one at a time when there is a single board and concurrently otherwise.
     */
    suspend fun duplicateBoards(ids: Set<ItemId>, remote: Boolean): Set<ItemId> {
        // Zero or several ids fan out into one call per id, so each board is copied by its own
        // single-id call; an empty set returns an empty set.
        if (ids.size != 1) {
            return coroutineScope {
                ids.map { boardId -> async { duplicateBoards(setOf(boardId), remote) } }
                    .awaitAll()
                    .flatten()
                    .toSet()
            }
        }
        // Only a non-null result from the queue counts as a copied board.
        val result = operationsQueue.enqueue(ImageRefreshTask(context, imageRepository, ids.first(), remote))
        return if (result != null) setOf(result as ItemId) else emptySet()
    }

    suspend fun importFile(boardId: ItemId, zipFile: File, shouldRefreshExistingNotes: Boolean) =
        operationsQueue.enqueue(BoardImportAction(boardId, archiveImporter.get(), zipFile, shouldRefreshExistingNotes))

    suspend fun fetchBoard(id: ItemId) =
        accountRepository.awaitCurrent().identity?.user?.id?.let(::UserId).let { userId ->
            database.boardQueries.selectBoardForUser(id, userId).executeAsOneOrNull()
        }

    // The typefaces the board's notes use beyond the built-in list (the editor offers them too):
    // ids the typeface repository knows but does not list, updated as the notes change.
    fun observeBoardTypefaces(boardUuid: ItemId) =
        database.boardQueries.selectFonts(boardUuid).asFlow().mapToList(Dispatchers.IO).map { ids ->
            ids.filter { id -> noteTypefaceRepository.typefaceList.none { it.id == id } }
                .mapNotNull(noteTypefaceRepository::getTypeface)
        }

    // The default name a board created for [userId] gets: unique among that user's boards.
    fun nextDefaultBoardName(userId: UserId?): String = database.boardQueries.uniqueBoardName(context, userId)

    suspend fun renameBoard(name: String, id: ItemId) =
        accountRepository.awaitCurrent().identity?.user?.id?.let(::UserId).let { userId ->
            database.boardQueries.nameExists(name, id, userId).executeAsOne()
        }

    /** How many notes the board has (the board widget shows its empty state at none). */
    suspend fun getNoteCount(boardUuid: ItemId): Int =
        withContext(Dispatchers.IO) { database.noteDao.selectNotesForBoard(boardUuid).executeAsList().size }

    /** Whether the note is still there (the single-note widget draws it while it is). */
    suspend fun fetchNote(noteUuid: SyncId): Boolean =
        withContext(Dispatchers.IO) { database.noteDao.queryByUuid(noteUuid).executeAsOneOrNull() != null }

    /** The note's row with its edit info (no OCR info), or null once the note is deleted. */
    suspend fun getNoteDetails(noteUuid: SyncId): app.note.NoteDetails? = withContext(Dispatchers.IO) {
        database.noteDao.queryByUuid(noteUuid).executeAsOneOrNull()?.let { n ->
            val e = database.noteQueries.selectByNote(noteUuid).executeAsOneOrNull()
            app.note.NoteDetails(
                app.notes2.SelectNoteDetails(n.uuid, n.groupIndex, n.centerX, n.centerY, n.width, n.height, n.sizeClass, n.layoutIndex,
                    n.layoutZOrder, n.layoutRotation, n.isDigitalNote, n.backgroundColor, n.contentImageUuid, n.enhancementMethod, n.userText,
                    n.captureUuid, n.engineUuid, n.userProvidedText),
                e?.let {
                    app.note.NoteEditInfo(e.backgroundColor, e.drawingImageUuid, e.imageUuid, e.text?.let { text ->
                        app.note.TextElement(text, e.textCenterX, e.textCenterY, e.textSize, e.textWidth, e.textHeight, e.textRotation,
                            e.textAutomaticTextSize, e.textColor, e.textAlignment, e.textTypeface)
                    })
                },
                null
            )
        }
    }

    /** The board the note is on, or null once the note is deleted. */
    suspend fun getBoardUuid(noteUuid: SyncId): ItemId? = withContext(Dispatchers.IO) {
        database.noteDao.queryByUuid(noteUuid).executeAsOneOrNull()?.let { note ->
            database.groupDao.selectGroupByUuid(note.groupUuid).executeAsOneOrNull() as ItemId?
        }
    }

    suspend fun fetchNote(id: NoteId) =
        accountRepository.awaitCurrent().identity?.user?.id?.let(::UserId).let { userId ->
            database.noteQueries.selectNoteForUser(id, userId).executeAsOne()
        }

    /**
     * Runs [background] on the board while holding its lock for [tag], without waiting for another tag's lock.
     */
    suspend fun <T> runWithLock(boardId: ItemId, tag: LockReason, background: suspend (Board) -> T): Pair<LockFailure?, T?> {
        // Never waits: if another tag holds the board, the failure is returned and background is
        // not run.
        val (failure, board) = acquireLock(boardId, tag, false)
        if (failure != null) {
            return Pair(failure, null)
        }
        // The lock is released even when background throws.
        try {
            return Pair(null, background(board!!))
        } finally {
            releaseLock(boardId, tag)
        }
    }

    companion object {
        private fun addWords(s: String?, set: MutableCollection<String>) {
            // Null text adds nothing, so optional note texts can be passed directly.
            if (s == null) return
            var start = 0
            s.forEachIndexed { index, c ->
                if (c.isWhitespace()) {
                    if (start < index) set.add(s.substring(start, index))
                    start = index + 1
                }
            }

            // Adds the trailing word when the string does not end in whitespace; for "a  b" the
            // words are "a" and "b", and runs of whitespace add no empty strings.
            if ((start <= s.length) && (start < s.length)) {
                set.add(s.substring(start))
            }
        }

        private fun addDateTerms(
            instant: Instant,
            locale: Locale,
            todayDate: LocalDate,
            todayStr: String,
            yesterdayDate: LocalDate,
            yesterdayStr: String,
            formatter: DateTimeFormatter,
            terms: MutableSet<String>
        ) {
            val dateTime = instant.atSystemZone()
            // The year is formatted with the locale so its digits match what the user types in
            // that locale.
            addWords(String.format(locale, "%d", dateTime.year), terms)
            addWords(dateTime.month.getDisplayName(TextStyle.FULL, locale), terms)
            val date = dateTime.toLocalDate()
            if (date == todayDate) {
                addWords(todayStr, terms)
            } else if (date == yesterdayDate) {
                addWords(yesterdayStr, terms)
            }

            // Both the ISO form, such as 2020-01-31, and the locale's medium form are added so
            // either spelling of a date matches.
            date.format(DateTimeFormatter.ISO_DATE).let {
                terms.add(it)
            }

            date.format(formatter).let {
                terms.add(it)
            }
        }
    }
}
