/*
 * Backs the export of one board to Miro. The board uuid comes from saved-state arguments, and the
 * board and its export status are observed and shared eagerly in viewModelScope. Construction also
 * starts MiroAuthBlock as a Deferred in viewModelScope. startExport hands the actual export to
 * MiroExportService through a service intent carrying the team id. exportResults is a cold flow
 * from MiroExportResultsBlock, which receives this view model.
 */
package com.quaranix.postit.feature.miro.export

import accounts.AccountsRepository
import analytics.Analytics
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import boardinfo.BoardExportInfoProvider
import boards.BoardRepository
import com.quaranix.postit.persistence.export.miro.MiroExportService
import contracts.MiroExportArguments
import deletion.Deleter
import ids.Uuid
import intents.createServiceIntent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn
import lucidexport.SavedArgumentsProvider
import miro.MiroBoardExporter
import miroapi.MiroApi
import miroexport.FalseDefault
import miroexport.MiroAuthBlock
import miroexport.MiroExportResultsBlock
import networking.Networking
import recognition.NoteTextRecognizer
import settings.SettingsRepository
import tokens.TokenDeleter
import utils.savedStateProperty

class MiroExportViewModel(

    private val context: Context,
    private val applicationScope: CoroutineScope,
    savedStateHandle: SavedStateHandle,
    boardExportInfoProvider: BoardExportInfoProvider,
    private val miroApi: MiroApi,
    private val networking: Networking,
    private val analytics: Analytics,
    private val miroBoardExporter: MiroBoardExporter,
    miroTokenDeleter: TokenDeleter,
    private val settingsRepository: SettingsRepository,
    private val accountsRepository: AccountsRepository,
    private val boardRepository: BoardRepository,
    private val noteTextRecognizer: NoteTextRecognizer,

    ) : ViewModel() {

    private val tokenDeleter: Deleter = miroTokenDeleter

    private val arguments: MiroExportArguments by savedStateHandle.savedStateProperty(
        SavedArgumentsProvider(savedStateHandle, 1)
    )

    private var hasLoggedCompletion: Boolean by savedStateHandle.savedStateProperty(FalseDefault)

    /**
     * This is read at construction. The arguments delegate above is initialized first, so saved
     * state must already hold MiroExportArguments.
     */
    private val boardUuid: Uuid = arguments.boardUuid

    /**
     * Holds the board from observeBoard, shared eagerly with a replay of 1 so late collectors get
     * the latest value. conflate drops intermediate values while the share is busy.
     */
    private val pendingRequests = boardExportInfoProvider.observeBoard(boardUuid).conflate()
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * Holds the board's export status from observeExportStatus, conflated and shared in the same
     * eager, replay-one way.
     */
    private val pendingResults = boardExportInfoProvider.observeExportStatus(boardUuid).conflate()
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * async starts MiroAuthBlock immediately, while construction is still running. Its Deferred is
     * kept here, and the block is cancelled together with viewModelScope.
     */
    private var exportJob: Deferred<*>? = viewModelScope.async(block = MiroAuthBlock(this, null))

    private var uuidFlow: Job? = null

    private val events = Channel<Unit>(1)

    /**
     * The export runs in the started service rather than in viewModelScope, so clearing the view
     * model does not cancel it. createServiceIntent is called with miroBoardExporter as the
     * receiver of with.
     */
    fun startExport(teamId: String) {
        val exporter = miroBoardExporter
        with(exporter) {
            context.startService(createServiceIntent(context, MiroExportService::class.java, teamId))
        }
    }

    val exportResults = flow(MiroExportResultsBlock(this, null))

    /**
     * Loads settings on every call and reports whether they hold a non-null token.
     */
    private suspend fun isExportComplete() = settingsRepository.load().token != null
}
