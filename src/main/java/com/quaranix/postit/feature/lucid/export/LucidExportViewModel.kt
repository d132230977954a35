/*
 * Backs the export of one board to Lucid. The board uuid comes from saved-state arguments. Board
 * info, export status and the mapped account list are shared eagerly in viewModelScope, so their
 * latest values are ready before the UI collects. Arguments and hasLoggedCompletion are delegated
 * through savedStateProperty on the SavedStateHandle. exportResults is a cold flow driven by
 * LucidExportResultsBlock, which receives this view model.
 */
package com.quaranix.postit.feature.lucid.export

import accounts.AccountsRepository
import accounts.AccountsRepositoryImpl
import analytics.Analytics
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import boardinfo.BoardExportInfoProvider
import boards.BoardRepository
import contracts.LucidExportArguments
import flows.MappedFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import lucid.LucidBoardExporter
import lucidapi.LucidApi
import lucidexport.FalseDefault
import lucidexport.LucidExportResultsBlock
import lucidexport.SavedArgumentsProvider
import networking.Networking
import recognition.NoteTextRecognizer
import settings.SettingsRepository
import tokens.TokenDeleter
import utils.savedStateProperty

class LucidExportViewModel(

    private val context: Context,
    private val applicationScope: CoroutineScope,
    savedStateHandle: SavedStateHandle,
    boardExportInfoProvider: BoardExportInfoProvider,
    private val lucidApi: LucidApi,
    networking: Networking,
    private val analytics: Analytics,
    private val lucidBoardExporter: LucidBoardExporter,
    lucidTokenDeleter: TokenDeleter,
    private val settingsRepository: SettingsRepository,
    private val accountsRepository: AccountsRepository,
    private val boardRepository: BoardRepository,
    private val noteTextRecognizer: NoteTextRecognizer,
    ) : ViewModel() {

    private var exportJob: Job? = null

    private val arguments: LucidExportArguments by savedStateHandle.savedStateProperty(
        SavedArgumentsProvider(savedStateHandle, 0)
    )

    private var hasLoggedCompletion: Boolean by savedStateHandle.savedStateProperty(FalseDefault)

    /**
     * This is read during construction, so the arguments must already be in saved state.
     * Declaration order initializes the delegate above first.
     */
    private val boardUuid = arguments.boardUuid

    /**
     * Eagerly starts collecting at once and keeps it until viewModelScope is cancelled. A replay
     * of 1 gives late collectors the latest board, and conflate drops intermediate values while
     * the share is busy.
     */
    private val boardFlow = boardExportInfoProvider.observeBoard(boardUuid).conflate()
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    private val exportStatus = boardExportInfoProvider.observeExportStatus(boardUuid).conflate()
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * Accounts are read from the store of AccountsRepositoryImpl, so the injected repository must
     * be that class. The state stays null until the first mapped value arrives.
     */
    private val exportState = MappedFlow((accountsRepository as AccountsRepositoryImpl).accountStore.accounts, 10)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * pendingResults and resultState refer to the same MutableStateFlow objects as pendingRequests
     * and requestState, not copies, so a write through either name is seen through both. Both
     * start at null.
     */
    private val pendingRequests = MutableStateFlow<Any?>(null)
    private val pendingResults = pendingRequests
    private val requestState = MutableStateFlow<Any?>(null)
    private val resultState = requestState

    /**
     * The buffer holds one undelivered signal, and a further send suspends until that one is
     * received.
     */
    private val events = Channel<Unit>(1)

    val exportResults = flow(LucidExportResultsBlock(this, null))

    /**
     * Loads settings on every call and reports whether they hold a non-null token.
     */
    private suspend fun isExportComplete() = settingsRepository.load().token != null
}
