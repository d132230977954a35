/*
 * Holds the Miro export screen's state for one board, whose id comes from the saved navigation
 * arguments. Board details and board debug data are shared as flows that start collecting at once,
 * and team loading starts during construction as a Deferred. Exports start through the exporter
 * and are cancelled with an intent to MiroExportService. OcrPromptClickListener replaces exportJob
 * and sends OCR check results into settingsFlow.
 */
package app.miro.export

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.SharingAnalytics
import app.board.BoardQuery
import app.export.BaseExportService
import app.export2.ProgressFlowRegistry as MiroBoardExporter
import app.network2.NetworkProvider
import app.notes.OcrService
import app.sync.SyncController
import app.sync.NoteRepository
import app.geo.SyncId
import app.navigation.OcrArguments2
import app.util.NAV_ARGS_KEY
import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.feature.miro.api.MiroTokenCleanupScheduler
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.export.miro.MiroExportService
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.settings.SettingsRepository
import com.melsanor.apputils.appcompat.ui.savedStateProperty
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.SharingStarted

class MiroExportViewModel(
        val context: Context,
        applicationScope: CoroutineScope,
        savedStateHandle: SavedStateHandle,
        boardQuery: BoardQuery,
        val miroApi: MiroApi,
        val networking: NetworkProvider,
        val analytics: SharingAnalytics,
        val miroBoardExporter: MiroBoardExporter,
        val miroTokenDeleter: Provider<MiroTokenCleanupScheduler>,
        val settingsRepository: SettingsRepository,
        val accountsRepository: AccountsRepository,
        private val boardRepository: SyncController,
        val noteTextRecognizer: OcrService

) : ViewModel() {

    /**
     * Arguments live in the SavedStateHandle, so changes such as clearing the auth code survive
     * process death; until changed they are the screen's input, which must be present or this
     * check throws.
     */
    private val argumentsDelegate = savedStateHandle.savedStateProperty {
        checkNotNull(savedStateHandle.get<OcrArguments2>(NAV_ARGS_KEY))
    }
    internal var arguments: OcrArguments2 by argumentsDelegate

    /**
     * Kept in saved state so it survives process death; starts as false.
     */
    private var hasLoggedCompletion: Boolean by savedStateHandle.savedStateProperty { false }

    /**
     * Read once at construction, so later writes to arguments, such as clearing the auth code, do
     * not change it.
     */
    val boardId = arguments.boardUuid

    /**
     * conflate drops updates a slow collector misses, and Eagerly with replay 1 starts collecting
     * now and gives late subscribers the latest value.
     */
    val boardStateFlow = boardQuery.observeBoardDetails(boardId).conflate().shareIn(
            viewModelScope, SharingStarted.Eagerly, 1)

    val debugStateFlow = boardQuery.observeBoard(boardId).conflate().shareIn(
            viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * Starts loading when the view model is built; any auth code in the arguments is consumed by
     * this first call.
     */
    var teams: Deferred<LoadMiroTeamsResult> = viewModelScope.async {
        loadMiroTeams(arguments.authCode)
    }

    var exportJob: Job? = null
    /**
     * Capacity 1 lets one send finish without a waiting receiver; a second send suspends until the
     * first is taken.
     */
    val settingsFlow = Channel<Any?>(1)

    /**
     * Wraps isDebugEnabled as a value that can be passed to code wanting a suspend lambda.
     */
    val debugTask: suspend () -> Boolean = { isDebugEnabled() }

    fun startExportService(accountId: Accounts.Miro.ID): String {
        // Only this screen's board is exported.
        return miroBoardExporter.startService(accountId, setOf(boardId))
    }

    /** Stops the export [exportId] (MiroExportService's cancel action). */
    fun cancelExport(exportId: String) {
        // Cancellation goes through a service intent, not a direct call on the exporter.
        context.startService(BaseExportService.createCancelIntent(context, MiroExportService::class.java, exportId))
    }

    suspend fun isDebugEnabled(): Boolean {
        // Debug counts as on whenever the settings' debug field is non-null.
        return settingsRepository.awaitCurrent().debug != null
    }

    /** Stores the text given to the note [noteUuid] in the review step. */
    suspend fun saveNoteText(noteUuid: SyncId, text: String) {
        (boardRepository as NoteRepository).updateNoteText(noteUuid, boardId, text)
    }
}
