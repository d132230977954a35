/*
 * Drives the library screen by turning board, account, settings and sync state into what
 * LibraryFragment shows, and by running the board operations the screen triggers. Selection
 * toggles, clears and imports edit the in-memory state (items, selectedBoards, pendingBoards) and
 * then call updateUi. That call redraws the grid, the welcome help and the empty state, or sets
 * pendingUpdate when no view is attached so that onStart can replay it. onStart starts the flow
 * collectors in startedScope. Create, delete, copy, combine, import, sign-in and
 * conflict-resolution work runs as coroutines in attachedScope against the model or the sync
 * repository.
 */
package app.library

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.asFlow
import com.melsanor.apputils.common.lifecycle.awaitPausedAndResumed
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewbinding.ViewBindings
import app.analytics.SharingAnalytics
import app.animation2.InitialPadding
import app.binding.ActivityLayoutBinding
import app.sync.NoteRepository
import app.sync.SyncController
import app.callback.FragmentBinding
import app.util2.show
import flows.collectIn
import app.navigation.Dismissed
import app.navigation.Import
import app.navigation.LibraryDestination
import app.navigation.PickBoardKey
import app.navigation.PickNoteKey
import app.net.auth.ApiClient
import android.net.Uri
import java.io.File
import java.io.IOException
import importresult.ArchiveTooNew
import importresult.CouldNotReadUri
import importresult.Success
import importresult.UnknownError
import app.content.ErrorReporter
import kotlinx.coroutines.withContext
import java.time.Instant
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import app.geo.ItemId
import app.mvp.Presenter
import app.note.SyncState
import app.scope.attachedScope
import app.scope.startedScope
import app.sync.BoardSynchronizerRepositoryImpl as BoardSynchronizerRepository
import app.sync.BoardSynchronizerRepositoryImpl
import app.scope.StateRestorationScope
import app.ui2.ImageTextConfig
import app.fragment.requireArgs
import app.util.LibraryDestinationHolder
import ui.LayoutBinding as EmptyStateHolder
import whatsnew.ClickHandler
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.ArrowView
import com.quaranix.postit.common.ui.ClickableLogoView
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.feature.library.ScrollingBoardsView
import com.quaranix.postit.feature.library.ShadowTextView
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.settings.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.WhileSubscribed
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import androidx.work.WorkInfo
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlin.time.Duration.Companion.seconds
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * boardSynchronizerRepository is cast to BoardSynchronizerRepositoryImpl in onStart and to
 * TormeRaManager in resolveConflict, so the object passed in must satisfy both casts. Otherwise
 * those calls throw ClassCastException.
 */
class LibraryPresenter(
    dependencies: BoardOperations,
    applicationScope: CoroutineScope,
    val boardSynchronizerRepository: BoardSynchronizerRepository,
    val boardRepository: SyncController,
    val accountsRepository: AccountsRepository,
    val settingsRepository: SettingsRepository,
    val analytics: SharingAnalytics,
    val apiClient: ApiClient,
    val okHttpClient: OkHttpClient,
) : Presenter<LibraryFragment, BoardOperations>(dependencies) {
    /**
     * Set by updateUi when no view is attached. onStart checks it first and replays the update, so
     * changes made while detached still reach the screen.
     */
    var pendingUpdate = false
    var openBoardId: ItemId? = null
    var searchQuery: String? = null
    /**
     * Wall-clock milliseconds of the last throttled sync that was let through. Starting at 0 lets
     * the first throttled request pass, because now minus 0 is far over an hour.
     */
    var lastSyncTime: Long = 0L
    /**
     * Keeps insertion order. toggleBoardSelection adds a board only when it is not pending, and
     * clearSelection empties the set.
     */
    val selectedBoards = LinkedHashSet<ItemId>()
    /**
     * toggleBoardSelection maps over this list and throws on any entry that is not a LibraryBoard,
     * so it must hold only boards when selection is used.
     */
    var items: List<Any> = emptyList()
    /**
     * Placeholder boards for imports in progress, keyed by their new uuid. updateUi lists them
     * first and hides any stored item with the same uuid.
     */
    val pendingBoards = LinkedHashMap<ItemId, Any>()
    val pendingBoardIds = LinkedHashSet<Any>()
    val actionState = MutableStateFlow<Any?>(null)
    /**
     * Orders by ItemComparator(1) and uses ItemComparator(0) only to break ties.
     */
    val boardComparator = ItemComparator(1).thenComparing(ItemComparator(0))
    /**
     * Each searchIndex emission restarts StartedStateProvider through transformLatest, which
     * cancels the previous run. The result is shared on the application scope on
     * Dispatchers.Default and replays the last value. Upstream stops 5 s after the last subscriber
     * leaves, and the replay cache expires 5 s after that stop.
     */
    val stateFlow = (dependencies.boardRepository as NoteRepository).searchIndex
        .transformLatest(StartedStateProvider(null, this, dependencies))
        .shareIn(
            applicationScope + Dispatchers.Default,
            SharingStarted.WhileSubscribed(5.seconds, 5.seconds),
            1
        )
    val loadingState = MutableStateFlow<Any?>(null)
    val workerTag = "start_stop_continue"
    /** The board the library returns to highlighted; cleared when the enter transition ends. */
    val transitionTarget = AtomicReference<ItemId?>()

    /**
     * Registers this presenter with StateRestorationScope together with a StateRestorer built from
     * it and the dependencies.
     */
    init {
        StateRestorationScope.bind(this, StateRestorer(this, dependencies))
    }

    /**
     * A deferred update is replayed before any collector starts, so the screen first shows the
     * state it already holds. Every collector below runs in startedScope.
     */
    override fun onStart() {
        if (pendingUpdate) {
            updateUi()
        }
        startedScope.launch(block = BrushSizeUpdate(this, null, 1))

        val accounts = accountsRepository.accounts
        val settings = settingsRepository.settings
        // distinctUntilChanged drops results equal to the previous one, so IdentityEmitter sees
        // only changes of the combined accounts and settings value.
        combine(accounts, settings, LoadIdentityCoroutine(3, null) as suspend (Any?, Any?) -> Any?).distinctUntilChanged()
            .collectIn(startedScope, IdentityEmitter(this))

        // syncState and workManager exist only on the implementation type. The cast throws if
        // another repository type is supplied.
        val repository = boardSynchronizerRepository as BoardSynchronizerRepositoryImpl
        repository.syncState.collectIn(startedScope, LibrarySyncStatusCollector(this, 1))

        // WorkManager's LiveData of work infos for that tag becomes a flow. The map reduces it to
        // whether any of them is RUNNING, for example [ENQUEUED, RUNNING] gives true and an empty
        // list gives false. distinctUntilChanged then passes only the flips.
        val workInfos = repository.workManager
            .getWorkInfosByTagLiveData("BoardSynchronizerWorker")
            .asFlow()
        val workState = workInfos.map { infos -> infos.any { it.state == WorkInfo.State.RUNNING } }.distinctUntilChanged()
        // combine emits only after both the work flag and syncState have emitted once, then again
        // whenever either one changes.
        combine(workState, repository.syncState, CloudSyncCoroutine(3, null) as suspend (Any?, Any?) -> Any?)
            .collectIn(startedScope, LibrarySyncStatusCollector(this, 2))

        // Board updates come from the model's repository, not the constructor's boardRepository,
        // and repeated equal values are dropped before collection.
        val noteRepository = model.boardRepository as NoteRepository
        noteRepository.boardUpdates.distinctUntilChanged()
            .collectIn(startedScope, LibrarySyncStatusCollector(this, 3))
    }

    /**
     * Rebuilds the whole screen from the current state each time. When the view is detached it
     * only records pendingUpdate, and it clears that flag on a real render.
     */
    fun updateUi() {
        if (!isViewAttached) {
            pendingUpdate = true
        } else {
            pendingUpdate = false
            // Pending boards come first; their stored copies are left out
            val displayItems = buildList<Any>(pendingBoards.size + items.size) {
                addAll(pendingBoards.values)
                for (item in items) {
                    if (item is LibraryBoard && !pendingBoards.containsKey(item.uuid)) {
                        add(item)
                    }
                }
            }
            val fragment = view() as LibraryFragment
            val currentSearchQuery = searchQuery
            // The pending message runs once before the root's next draw. It is cleared here so a
            // later update does not queue it again.
            val pendingMessage = fragment.pendingMessage
            if (pendingMessage != null) {
                val root = fragment.binding.root
                OneShotPreDrawListener.add(root, pendingMessage)
            }
            fragment.pendingMessage = null
            // Dismissed shows everything. PickBoardKey keeps only boards. PickNoteKey also drops
            // empty boards. Any other destination throws.
            val destination = fragment.requireArgs<LibraryDestination>() as LibraryDestination
            val boardsToShow: List<Any>
            if (destination == Dismissed) {
                boardsToShow = displayItems
            } else if (destination is PickBoardKey) {
                val boards = ArrayList<Any>()
                for (boardItem in displayItems) {
                    if (boardItem is LibraryBoard) {
                        boards.add(boardItem)
                    }
                }
                boardsToShow = boards
            } else if (destination is PickNoteKey) {
                boardsToShow = displayItems.asSequence()
                    .filter { it is LibraryBoard }
                    .filterNot { (it as LibraryBoard).isEmpty }
                    .toList()
            } else {
                throw NoWhenBranchMatchedException()
            }
            // Read before setItems replaces the adapter's items, so the change in emptiness can be
            // detected below.
            val wasEmpty = fragment.gridAdapter.items.isEmpty()
            // The empty state is for a library without boards. A search with no hits keeps the
            // grid and shows no empty state.
            val shouldShowEmptyState = currentSearchQuery == null && boardsToShow.isEmpty()
            // Any change of query, including to or from null, scrolls the grid back to the top.
            if (currentSearchQuery != fragment.lastSearchQuery) {
                fragment.binding.recyclerView.scrollToPosition(0)
            }
            // 2 and 0 are View.OVER_SCROLL_NEVER and View.OVER_SCROLL_ALWAYS. The empty state
            // turns overscroll off.
            fragment.binding.recyclerView.overScrollMode = if (shouldShowEmptyState) 2 else 0
            // The adapter's second argument is null on the first render for this fragment and
            // false on later ones.
            if (fragment.itemsShown) {
                fragment.gridAdapter.setItems(boardsToShow, false)
            } else {
                fragment.gridAdapter.setItems(boardsToShow, null)
            }
            if (fragment.isSelecting) {
                fragment.updateSelectionTitle()
            }

            // The welcome help is shown while the library holds only untouched welcome boards
            val isDismissedDestination = fragment.requireArgs<LibraryDestination>() is Dismissed
            // Help shows only on the Dismissed destination when the list is non-empty and every
            // entry is an unedited welcome board. One other board, or a non-board entry, hides it.
            var showWelcomeHelp = isDismissedDestination && boardsToShow.isNotEmpty()
            if (showWelcomeHelp) {
                for (item in boardsToShow) {
                    val isWelcomeBoard = item is LibraryBoard && item.isUneditedWelcomeBoard
                    if (!isWelcomeBoard) {
                        showWelcomeHelp = false
                        break
                    }
                }
            }

            if (showWelcomeHelp) {
                // Inflated once and kept on the fragment. Each required child is looked up in
                // turn, and id tracks the one being checked so the error names the first missing
                // view.
                if (fragment.welcomeHelpBinding == null) {
                    val root = fragment.layoutInflater
                        .inflate(R.layout.library_welcome_help, fragment.view as ViewGroup?, false)
                    var id = R.id.arrow_bottom
                    var helpBinding: ActivityLayoutBinding? = null
                    val arrowBottom = ViewBindings.findChildViewById<ArrowView>(root, R.id.arrow_bottom)
                    if (arrowBottom != null) {
                        id = R.id.arrow_top
                        val arrowTop = ViewBindings.findChildViewById<ArrowView>(root, R.id.arrow_top)
                        if (arrowTop != null) {
                            id = R.id.help1
                            if (ViewBindings.findChildViewById<TextView>(root, R.id.help1) != null) {
                                id = R.id.help2
                                if (ViewBindings.findChildViewById<TextView>(root, R.id.help2) != null) {
                                    val layout = root as ConstraintLayout
                                    // Added at index 0, so the help is drawn beneath the
                                    // fragment's other children.
                                    helpBinding = ActivityLayoutBinding(layout, arrowBottom, arrowTop, 0)
                                    (fragment.view as ViewGroup).addView(layout, 0)
                                    fragment.welcomeHelpBinding = helpBinding
                                    val initialPadding = InitialPadding(layout)
                                    // The help's final positioning waits for its first layout,
                                    // using the padding captured from the inflated layout.
                                    ViewGeometry.doOnLayout(layout, WelcomeHelpLayout(fragment, layout, initialPadding, helpBinding, 0))
                                }
                            }
                        }
                    }
                    // A null binding means a required child was missing, and the error message
                    // names the id that was checked last.
                    if (helpBinding == null) {
                        val errorMessage = "Missing required view with ID: " + root.resources.getResourceName(id)
                        throw NullPointerException(errorMessage)
                    }
                }
            } else {
                // When help is not wanted, an existing help view is detached and the reference
                // cleared. A later help render then inflates a fresh one.
                val helpBinding = fragment.welcomeHelpBinding
                if (helpBinding != null) {
                    val parent = helpBinding.rootView as ConstraintLayout?
                    if (parent != null) {
                        ViewGeometry.removeFromParent(parent)
                    }
                }
                fragment.welcomeHelpBinding = null
            }

            // Selecting is disabled only while a search has no results.
            fragment.binding.toolbar.menu.findItem(R.id.action_select).isEnabled =
                currentSearchQuery == null || boardsToShow.isNotEmpty()
            // The empty-state and chrome block runs on the first render for this fragment, or when
            // the adapter's previous emptiness differs from the new empty-state decision. For
            // example, going from two boards to none without a search gives false versus true, so
            // the block runs.
            if (wasEmpty != shouldShowEmptyState || !fragment.itemsShown) {
                if (shouldShowEmptyState) {
                    var emptyStateHolder = fragment.emptyStateBinding
                    // The empty state is inflated lazily, and the same child-by-child check used
                    // for the help applies, with id naming the missing view.
                    if (emptyStateHolder == null) {
                        val parent = fragment.view as ViewGroup
                        val root = fragment.layoutInflater.inflate(R.layout.library_empty_state, parent, false)
                        var id = R.id.arrow_bottom
                        val arrowBottom = ViewBindings.findChildViewById<ArrowView>(root, R.id.arrow_bottom)
                        if (arrowBottom != null) {
                            id = R.id.logo
                            val logo = ViewBindings.findChildViewById<ClickableLogoView>(root, R.id.logo)
                            if (logo != null) {
                                val empty = root as ScrollingBoardsView
                                if (ViewBindings.findChildViewById<ShadowTextView>(root, R.id.text) != null) {
                                    emptyStateHolder = EmptyStateHolder(empty, arrowBottom, logo, empty)
                                    fragment.emptyStateBinding = emptyStateHolder
                                    val layoutManager = fragment.binding.recyclerView.layoutManager
                                    // The empty state's columns follow the grid's span count, so
                                    // its drawing matches the real grid.
                                    empty.columnCount = (layoutManager as GridLayoutManager).spanCount
                                    empty.invalidate()
                                    val lifecycle = fragment.viewLifecycleOwner.lifecycle
                                    val onLogoClick = FragmentBinding(logo, fragment, emptyStateHolder, 1)
                                    // Logo clicks are handled through ClickHandler with the view
                                    // lifecycle and Lifecycle.State.STARTED.
                                    logo.setOnClickListener(ClickHandler(lifecycle, Lifecycle.State.STARTED, onLogoClick))
                                    ViewGeometry.padForSystemBars(empty, 255, false)

                                    val layoutParams = arrowBottom.layoutParams as? ViewGroup.MarginLayoutParams
                                    // The arrow's bottom margin is captured before the layout
                                    // callback runs. It is 0 when the params are not margin
                                    // params.
                                    val originalBottomMargin = layoutParams?.bottomMargin ?: 0
                                    ViewGeometry.doOnLayout(empty, EmptyStateListener(fragment, emptyStateHolder, originalBottomMargin))
                                    (fragment.view as ViewGroup).addView(empty, 0)
                                } else {
                                    id = R.id.text
                                }
                            }
                        }
                        if (emptyStateHolder == null) {
                            val errorMessage = "Missing required view with ID: " + root.resources.getResourceName(id)
                            throw NullPointerException(errorMessage)
                        }
                    }

                    // Each time the empty state is shown it fades in from fully transparent.
                    // Insets are requested again so the newly shown view receives them.
                    val empty: View = emptyStateHolder.root as ScrollingBoardsView
                    empty.alpha = 0.0f
                    empty.animate().alpha(1.0f)
                    ViewCompat.requestApplyInsets(empty)
                    // Collapses any expanded search action.
                    fragment.binding.toolbar.collapseActionView()
                }

                val emptyState = fragment.emptyStateBinding
                if (emptyState != null) {
                    val boardsView = emptyState.root as ScrollingBoardsView?
                    if (boardsView != null) {
                        // The cached empty state stays attached and is only hidden when boards
                        // exist.
                        boardsView.visibility = if (shouldShowEmptyState) View.VISIBLE else View.GONE
                    }
                }

                // With the empty state the app bar loses its elevation and is tinted with color 0,
                // which is fully transparent. Otherwise the fragment's elevation returns and the
                // tint is cleared.
                if (shouldShowEmptyState) {
                    fragment.binding.appBar.elevation = 0.0f
                    LibraryDestinationHolder.setBackgroundTint(
                        fragment.binding.appBar,
                        ColorStateList.valueOf(0),
                        PorterDuff.Mode.SRC_IN
                    )
                } else {
                    fragment.binding.appBar.elevation = fragment.toolbarElevation
                    LibraryDestinationHolder.setBackgroundTint(
                        fragment.binding.appBar,
                        null,
                        PorterDuff.Mode.SRC_IN
                    )
                }

                fragment.binding.bottomBar.visibility = if (!shouldShowEmptyState) View.VISIBLE else View.GONE
                // INVISIBLE rather than GONE keeps the grid laid out while the empty state covers
                // it.
                fragment.binding.recyclerView.visibility = if (shouldShowEmptyState) View.INVISIBLE else View.VISIBLE
                fragment.binding.toolbar.menu.findItem(R.id.action_search).isVisible = !shouldShowEmptyState
                fragment.updateSelectMenuItemVisibility()
                fragment.updateSystemBars()
            }
            // Recording these after rendering makes the next call treat this one as the previous
            // render.
            fragment.itemsShown = true
            fragment.lastSearchQuery = currentSearchQuery
        }
    }

    /**
     * Suspends until the current accounts value is available, and reports whether it carries an
     * identity.
     */
    suspend fun isSignedIn(): Boolean {
        return (accountsRepository.awaitCurrent() as Accounts).identity != null
    }

    /**
     * Flips the selection of one board and redraws. A pending board cannot be selected, but a
     * selected one can still be deselected. For example, selecting A adds A to selectedBoards and
     * replaces A with a copy where isSelected is true.
     */
    fun toggleBoardSelection(boardUuid: ItemId) {
        val currentItems = items
        items = currentItems.map { item ->
            if (item !is LibraryBoard) {
                throw NoWhenBranchMatchedException()
            }
            if (item.uuid == boardUuid) {
                if (selectedBoards.contains(boardUuid)) {
                    selectedBoards.remove(boardUuid)
                    item.copy(isSelected = false)
                } else if (!pendingBoards.containsKey(boardUuid)) {
                    selectedBoards.add(boardUuid)
                    item.copy(isSelected = true)
                } else {
                    item
                }
            } else {
                item
            }
        }
        updateUi()
    }

    /** Leaves selection mode: every board is deselected. */
    fun clearSelection() {
        selectedBoards.clear()
        // Only selected boards are copied, and other entries keep their identity.
        items = items.map { item -> if (item is LibraryBoard && item.isSelected) item.copy(isSelected = false) else item }
        updateUi()
    }

    /**
     * Unthrottled requests neither check nor move lastSyncTime. With a throttled request at 10:00,
     * another at 10:59 returns early and one at 11:01 passes and resets the timestamp.
     */
    fun requestSync(throttled: Boolean) {
        // Throttled requests run at most once an hour
        if (throttled) {
            val now = System.currentTimeMillis()
            if (now - this.lastSyncTime < 3600000L) {
                return
            }
            this.lastSyncTime = now
        }
        attachedScope.launch(block = RequestSyncBlock(this, throttled, null, 0))
    }

    fun highlightBoard(boardUuid: ItemId) {
        // Stored atomically so it can be read and cleared from another thread.
        transitionTarget.set(boardUuid)
    }

    /** A new empty board, opened at once. */
    fun createBoard() {
        attachedScope.launch {
            // The board is created on the model's repository before the fragment opens it, so the
            // open receives an existing uuid.
            val boardUuid = (model.boardRepository as NoteRepository).createBoard()
            (view() as LibraryFragment).openBoard(boardUuid)
        }
    }

    /** The conflict dialog's answer: the board syncs again, its conflict resolved as the user chose. */
    fun resolveConflict(resolution: cloudsync.conflict.ConflictResolution) {
        // Each answer maps to its board and conflict behavior, and a cancel returns without
        // enqueuing anything.
        val (boardUuid, behavior) = when (resolution) {
            is cloudsync.conflict.UseLocalResolution -> resolution.boardUuid to app.cloudsync.ConflictBehavior.USE_LOCAL
            is cloudsync.conflict.UseRemoteResolution -> resolution.boardUuid to app.cloudsync.ConflictBehavior.USE_REMOTE
            is cloudsync.conflict.KeepBothResolution -> resolution.boardUuid to app.cloudsync.ConflictBehavior.KEEP_BOTH
            is cloudsync.conflict.CancelResolution -> return
        }
        // The sync is enqueued as manual with the chosen conflict behavior.
        attachedScope.launch {
            (boardSynchronizerRepository as app.tormera.TormeRaManager).enqueueTormeRa(boardUuid, manualSync = true, conflictBehavior = behavior)
        }
    }

    fun deleteBoards(boardIds: Set<ItemId>) {
        // Runs in attachedScope, and the grid updates only through the state flows collected in
        // onStart.
        attachedScope.launch { model.deleteBoards(boardIds) }
    }

    fun duplicateBoards(boardIds: Set<ItemId>) {
        // Like deleteBoards, the copy is left to the model and shows up through the collected
        // flows.
        attachedScope.launch { model.copyBoards(boardIds) }
    }

    /** The other boards' content moves into [boardId], and they go. */
    fun combineBoards(boardId: ItemId, otherBoardIds: Set<ItemId>) {
        attachedScope.launch {
            // openBoardId is cleared only after updateSharing returns.
            model.updateSharing(boardId, otherBoardIds)
            // The combine is done: another one may start.
            openBoardId = null
        }
    }

    /**
     * Shared images go to the capture preview, as picked ones do; other shared files (board archives) and web
     * template links (downloaded first) become boards, each through the archive importer; one that fails shows the import-failed dialog
     * with the reason (a too new archive offers the store).
     */
    fun importUris(uris: List<Uri>) {
        // URIs are handled one after another, each import finishing, dialog included, before the
        // next one starts.
        attachedScope.launch {
            for (uri in uris) {
                // A missing resolver or an unknown MIME type counts as not an image, so the URI
                // goes through the archive import.
                if (model.contentResolver?.getType(uri)?.startsWith("image/") == true) {
                    previewImage(uri)
                    continue
                }
                // Each import gets a fresh random uuid, which names both the placeholder and the
                // imported board.
                val boardUuid = ItemId(UUID.randomUUID())
                // Until the import ends, the grid shows it as a pending board (a spinner that taps ignore).
                pendingBoards[boardUuid] = LibraryBoard(boardUuid, null, 0f, Instant.now(), "", false, false, null, false, false, SyncState.NONE, null, false)
                // Shows the placeholder before the slow copy starts.
                updateUi()
                val result = try {
                    withContext(Dispatchers.IO) {
                        // The copy and import run on Dispatchers.IO through a temporary file, and
                        // the finally block deletes it whether the import succeeds, fails or
                        // throws.
                        val file = File.createTempFile("import", ".postit")
                        try {
                            // A file that cannot be opened or read counts as an unreadable share; a web template link is
                            // fetched through the app's client, and a fetch that fails or is refused counts so too.
                            val copied = try {
                                // An http(s) response that is not successful is closed and yields
                                // null. Other schemes go through the content resolver, which may
                                // also yield null.
                                val stream = when (uri.scheme) {
                                    "http", "https" -> okHttpClient.newCall(Request.Builder().url(uri.toString()).build()).execute().let { response ->
                                        if (response.isSuccessful) response.body!!.byteStream() else null.also { response.close() }
                                    }
                                    else -> model.contentResolver?.openInputStream(uri)
                                }
                                // use closes both streams. A null stream makes the whole
                                // expression null, so copied becomes false and the result is
                                // CouldNotReadUri.
                                stream?.use { input -> file.outputStream().use { input.copyTo(it) } } != null
                            } catch (e: IOException) {
                                false
                            }
                            // The importer receives the copied file under the placeholder's uuid.
                            if (copied) model.archiveImporter.import(file, boardUuid, true, false) else CouldNotReadUri(boardUuid)
                        } finally {
                            file.delete()
                        }
                    }
                } finally {
                    // The placeholder is removed even when the import throws or is cancelled, so
                    // the grid is not left with a spinner.
                    pendingBoards.remove(boardUuid)
                    updateUi()
                }
                // Only unknown errors are reported. Known failures just show the dialog.
                if (result is UnknownError) {
                    ErrorReporter.logError(result.exception, "Import failed by unknown error")
                }
                // Every non-Success result shows the dialog. An unreadable share and a too new
                // archive get their own text, and all others share a generic one.
                if (result !is Success) {
                    (view() as LibraryFragment).boardImportFailedDialog.show(ImageTextConfig().apply {
                        setStartTextRes(R.string.common_importFailed_title)
                        setEndTextRes(
                            when (result) {
                                is CouldNotReadUri -> R.string.common_importFailedInvalidIntent_text
                                is ArchiveTooNew -> R.string.library_theArchiveIsTooNew_text
                                else -> R.string.library_theArchiveCouldNotBeImported_text
                            }
                        )
                        // Only a too new archive gets the neutral action, which opens the store.
                        if (result is ArchiveTooNew) {
                            trailingTextResId = R.string.library_openPlayStore_action
                        }
                    })
                }
            }
        }
    }

    /**
     * A single-URI convenience over importUris, with the same sequential handling.
     */
    fun importUri(uri: Uri) = importUris(listOf(uri))

    /** Opens the capture preview for [uri] and returns once it has covered the library and closed. */
    suspend fun previewImage(uri: Uri) {
        // Launching the preview pauses the library. Waiting for the pause and the following resume
        // makes importUris continue only after the preview has closed.
        val library = view() as LibraryFragment
        library.capturePreviewLauncher.launch(Import(uri))
        library.lifecycle.awaitPausedAndResumed()
    }

    /** The sign-in's authorization code is traded for the account, which is then synced. */
    fun signIn(code: String, context: CoroutineContext) {
        // The given context is added to attachedScope's context for this one launch.
        attachedScope.launch(context) { identityUpdate(code) }
    }

    companion object {
        /**
         * Returns true when the board is missing or its name fits within maxLength. Otherwise it
         * shows the name-too-long dialog quoting the name's first 10 characters and returns false.
         * For example, a 60-character name with maxLength 50 shows the dialog and returns false.
         */
        suspend fun validateBoardName(
            presenter: LibraryPresenter,
            boardUuid: ItemId,
            maxLength: Int,
        ): Boolean {
            val repository = presenter.model.boardRepository as NoteRepository
            val board = repository.fetchBoard(boardUuid)
            if (board != null) {
                val name = board.name
                if (name.length > maxLength) {
                    val fragment = presenter.view() as LibraryFragment
                    val dialogHost = fragment.errorLimitBoardNameDialog
                    val config = ImageTextConfig().apply {
                        setStartTextRes(R.string.board_name_too_long)
                        replaceEndText(fragment.getString(R.string.board_name_exceed_50_symbols, name.substring(0, 10)))
                    }
                    dialogHost.show(config)
                    return false
                }
            }
            return true
        }
    }
}
