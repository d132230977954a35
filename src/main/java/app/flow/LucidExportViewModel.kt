/*
 * Backs the Lucid export screens for one board, whose uuid comes from the navigation arguments in
 * the SavedStateHandle. At construction, board state, board details and the Lucid account become
 * hot shared flows in viewModelScope, so they live as long as the view model. Account linking,
 * folder loading and text recognition run as coroutines in that same scope. Recognition outcomes
 * sent to the events channel reach the UI through ocrResults. Exports are started through
 * BoardExporter and stopped by an intent to LucidExportService.
 */
package app.flow

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.navigation.OcrArguments
import app.util.NAV_ARGS_KEY
import app.content.OcrErrorType
import flow.EventFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import com.quaranix.postit.persistence.export.lucid.LucidExportService
import app.export.BaseExportService
import com.melsanor.apputils.appcompat.ui.savedStateProperty
import com.quaranix.postit.feature.lucid.api.LucidApi
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.settings.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import javax.inject.Provider
import app.lucid.LucidTokenDeleter
import app.network2.NetworkProvider
import app.board.BoardQuery
import app.analytics.SharingAnalytics
import app.sync.SyncController
import app.notes.OcrService
import boards.BoardExporter

class LucidExportViewModel(
    val context: Context,
    applicationScope: CoroutineScope,
    savedStateHandle: SavedStateHandle,
    boardQuery: BoardQuery,
    val lucidApi: LucidApi,
    networking: NetworkProvider,
    val analytics: SharingAnalytics,
    val lucidBoardExporter: BoardExporter,
    lucidTokenDeleter: Provider<LucidTokenDeleter>,
    val settingsRepository: SettingsRepository,
    val accountsRepository: AccountsRepository,
    val boardRepository: SyncController,
    val noteTextRecognizer: OcrService,
) : ViewModel() {

    /**
     * checkNotNull throws IllegalStateException when no arguments are stored under NAV_ARGS_KEY.
     */
    private val arguments: OcrArguments by savedStateHandle.savedStateProperty {
        checkNotNull(savedStateHandle.get<OcrArguments>(NAV_ARGS_KEY))
    }

    private var hasLoggedCompletion: Boolean by savedStateHandle.savedStateProperty { false }

    /**
     * Read once at construction, so missing arguments fail there. Every flow, export and note save
     * in this class uses this uuid.
     */
    val boardUuid = arguments.boardUuid

    /**
     * conflate lets a slow collector skip to the newest board. Eagerly starts collecting at once,
     * and replay 1 gives each late collector the latest value.
     */
    val latestBoardState = boardQuery.observeBoard(boardUuid)
        .conflate()
        .shareIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            replay = 1,
        )

    /**
     * Shared the same way as latestBoardState.
     */
    val latestBoardDetails = boardQuery.observeBoardDetails(boardUuid)
        .conflate()
        .shareIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            replay = 1,
        )

    /**
     * Also hot, but because it is a StateFlow its value is null until accounts first emits.
     */
    val selectedAccount = accountsRepository.accounts
        .map { accounts -> accounts.lucid }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = null,
        )

    /** Starts LucidExportService on the board for the linked Lucid user [lucidUserId]; returns the export's id. */
    fun requestExportFlow(lucidUserId: Long): String =
        lucidBoardExporter.export(lucidUserId, setOf(boardUuid))

    /**
     * Suspends until the current settings are available. Any non-null debug value counts as debug
     * mode.
     */
    suspend fun isDebugMode(): Boolean {
        val settings = settingsRepository.awaitCurrent()
        return settings.debug != null
    }

    /** How linking the Lucid account after sign-in went (ExportTokenLambda); null once handled. */
    val ocrPrompt = MutableStateFlow<LucidExportState?>(null)

    /** Links the Lucid account of the sign-in's [authCode]. */
    fun linkAccount(authCode: String) {
        // this@LucidExportViewModel is needed because plain this inside launch is the coroutine
        // scope.
        viewModelScope.launch { ExportTokenLambda(this@LucidExportViewModel, authCode).invoke() }
    }

    /** The running text recognition of the board's notes (ClearSettingsLambda), null when none runs. */
    var importJob: Job? = null

    /**
     * With capacity 1, one result can wait for a collector. A second send suspends until the first
     * is received, and each result goes to only one receiver.
     */
    val events = Channel<OcrErrorType>(1)

    /** How each text recognition ended. */
    val ocrResults = EventFlow { for (result in events) emit(result) }

    /** The folder the document goes to: the linked account's Post-it folder. */
    val folders = MutableStateFlow<FoldersSuccess?>(null)

    /**
     * listOfNotNull yields an empty list when there is no Lucid account, and one folder for its
     * email otherwise. Until this finishes, folders stays null.
     */
    fun loadFolders() {
        viewModelScope.launch {
            folders.value = FoldersSuccess(listOfNotNull(accountsRepository.awaitCurrent().lucid?.let { LucidFolder(it.user.email) }))
        }
    }

    /** Stops the export [exportId] (LucidExportService's cancel action). */
    fun cancelExport(exportId: String) {
        // Stops the export through a service intent rather than a direct call.
        context.startService(BaseExportService.createCancelIntent(context, LucidExportService::class.java, exportId))
    }
}
