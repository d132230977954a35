package app.flow

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quaranix.postit.common.ui.contracts.LucidExportContract
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.settings.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import app.lucid.LucidAuthSource
import app.network2.NetworkProvider
import app.board.BoardQuery
import app.analytics.SharingAnalytics
import app.sync.SyncController
import app.notes.OcrService
import app.auth.LucidTokenDeleter
import app.loading.RetryableLoader
import app.state.navArgs
import boards.BoardExporter

class LucidExportViewModel(
    private val context: Context,
    applicationScope: CoroutineScope,
    savedStateHandle: SavedStateHandle,
    boardQuery: BoardQuery,
    private val lucidApi: LucidAuthSource,
    networking: NetworkProvider,
    private val analytics: SharingAnalytics,
    private val lucidBoardExporter: BoardExporter,
    lucidTokenDeleter: LucidTokenDeleter,
    private val settingsRepository: SettingsRepository,
    private val accountsRepository: AccountsRepository,
    val boardRepository: SyncController,
    val noteTextRecognizer: OcrService,
) : ViewModel() {

    /**
     * Arguments are read lazily from the saved state, so they survive process death and are only
     * parsed on first access.
     */
    private val arguments: LucidExportContract.Arguments by navArgs(savedStateHandle) {
        LucidExportContract.Arguments.from(savedStateHandle)
    }

    /**
     * Stored in the saved state handle so a completion already logged is not logged again after
     * the view model is recreated.
     */
    private var hasLoggedCompletion: Boolean by navArgs(savedStateHandle) { false }

    val boardUuid = arguments.boardUuid

    /**
     * Conflated and shared eagerly with replay 1, so late collectors get the newest board at once
     * and slow ones skip stale updates.
     */
    val latestBoardState = boardQuery.observeBoard(boardUuid)
        .conflate()
        .shareIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            replay = 1,
        )

    val latestBoardDetails = boardQuery.observeBoardDetails(boardUuid)
        .conflate()
        .shareIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            replay = 1,
        )

    /**
     * Starts as null until the accounts flow first emits; readers must handle having no account
     * yet.
     */
    private val selectedAccount = accountsRepository.getAccounts()
        .map { accounts -> accounts.best() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = null,
        )

    private val ocrPrompt = MutableStateFlow<SummaryOcrProgressEvent?>(null)

    val ocrPromptFlow: StateFlow<SummaryOcrProgressEvent?> = ocrPrompt

    private val selectionState = MutableStateFlow<Event?>(null)

    val selectionStateFlow: StateFlow<Event?> = selectionState

    var importJob: Job? = null

    /**
     * Capacity 1 buffers a single event sent while no collector is active.
     */
    private val events = Channel<Event>(1)

    val foldersState = RetryableLoader {
        lucidApi.getFolders()
    }

    fun requestExportFlow(extra: String) {
        // Starts LucidExportService with the given extra
        lucidBoardExporter.export(extra)
    }

    /**
     * Debug mode means any debug settings object is present, whatever its contents.
     */
    suspend fun isDebugMode(): Boolean {
        val settings = settingsRepository.awaitCurrent()
        return settings.debug != null
    }
}
