package app.miro.export

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.SharingAnalytics
import app.board.BoardQuery
import app.export2.MiroBoardExporter
import app.network2.NetworkProvider
import app.notes.OcrService
import app.sync.SyncController
import app.work.tasks.AppSuspendTask
import com.quaranix.postit.common.ui.contracts.MiroExportContract
import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.feature.miro.api.MiroTokenCleanupScheduler
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.settings.SettingsRepository
import g8.c_2
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.shareIn
import xp.j1_2

class MiroExportViewModel(
        val context: Context,
        applicationScope: CoroutineScope,
        savedStateHandle: SavedStateHandle,
        boardQuery: BoardQuery,
        val miroApi: MiroApi,
        val networking: NetworkProvider,
        val analytics: SharingAnalytics,
        private val miroBoardExporter: MiroBoardExporter,
        val miroTokenDeleter: Provider<MiroTokenCleanupScheduler>,
        val settingsRepository: SettingsRepository,
        val accountsRepository: AccountsRepository,
        private val boardRepository: SyncController,
        val noteTextRecognizer: OcrService

) : ViewModel() {

    /**
     * Arguments live in the SavedStateHandle, so changes such as clearing the auth code survive
     * process death; the "arguments" entry must be present or this check throws.
     */
    private val argumentsDelegate = c_2.B(savedStateHandle) {
        checkNotNull(savedStateHandle.get<MiroExportContract.Arguments>("arguments"))
    }
    internal var arguments: MiroExportContract.Arguments by argumentsDelegate

    /**
     * This flag is kept in saved state too, so it stays set after the view model is recreated.
     */
    private var hasLoggedCompletion: Boolean by c_2.B(savedStateHandle) { false }

    /**
     * Read once at construction; later changes to arguments do not change the board this model
     * observes.
     */
    val boardId = arguments.boardUuid

    val boardStateFlow = boardQuery.observeBoardDetails(boardId).conflate().shareIn(
            viewModelScope, j1_2.a, 1)

    val debugStateFlow = boardQuery.observeBoard(boardId).conflate().shareIn(
            viewModelScope, j1_2.a, 1)

    /**
     * Team loading starts as soon as the view model is created, using the auth code it was opened
     * with.
     */
    var exportJob: Deferred<LoadMiroTeamsResult> = viewModelScope.async {
        loadMiroTeams(arguments.authCode)
    }

    var exportJob2: Job? = null
    /**
     * Capacity 1 lets one OCR result wait until a collector reads it.
     */
    val settingsFlow = Channel<Any?>(1)

    val debugTask = AppSuspendTask { isDebugEnabled() }

    fun startExportService(accountId: String) {
        miroBoardExporter.startService(accountId)
    }

    suspend fun isDebugEnabled(): Boolean {
        return settingsRepository.awaitCurrent().debug != null
    }
}
