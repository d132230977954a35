/*
 * Works out what the Trello export screen should show, as a TrelloExportState. State loading
 * starts as soon as the ViewModel is built. If a sign-in token is still pending, it is first
 * checked by fetching the member, then saved into the Trello account. Next, the account token is
 * used to fetch organizations, with retries, and turn them into export targets. Any token that was
 * never saved is deleted when the ViewModel is cleared.
 */
package com.quaranix.postit.feature.trello.export

import accounts.AccountsRepository
import accounts.TrelloAccount
import analytics.Analytics
import android.content.Context
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.TokenDeleter
import backoff.exponentialBackoff
import boards.BoardRepository
import com.quaranix.postit.feature.trello.api.TrelloApi
import exporter.TrelloBoardExporter
import input.TrelloExportInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import network.Networking
import retry.retry
import savedstate.getDelegate
import settings.SettingsRepository
import trelloclient.TrelloClient
import trelloclient.TrelloError
import trelloclient.TrelloNetworkFailure
import trelloclient.TrelloResult
import trelloclient.TrelloSuccess
import trelloclient.Unauthorized
import trelloexport.ExportTarget
import trelloexport.GenericError
import trelloexport.Loaded
import trelloexport.LoggedOut
import trelloexport.NoConnection
import trelloexport.OrganizationTarget
import trelloexport.PersonalBoardsTarget
import trelloexport.TrelloExportState
import trelloexport.TrelloResultException

class TrelloExportViewModel(
    val context: Context,
    val applicationScope: CoroutineScope,
    savedStateHandle: SavedStateHandle,
    boardRepository: BoardRepository,
    val trelloBoardExporter: TrelloBoardExporter,
    val analytics: Analytics,
    val tokenDeleter: TokenDeleter,
    val trelloApi: TrelloClient,
    val networking: Networking,
    val settingsRepository: SettingsRepository,
    val accountsRepository: AccountsRepository,
) : ViewModel() {

    /**
     * The cast throws if the saved-state entry is missing or holds another type, so the screen
     * needs this input to open.
     */
    val input: TrelloExportInput =
        savedStateHandle.get<Parcelable>("com.melsanor.apputils.android.fragment.contract:input") as TrelloExportInput

    // Token received from the Trello sign-in that has not been stored in an account yet
    private var pendingAccessToken: String? by savedStateHandle.getDelegate { null }

    /**
     * Repeated board lists are dropped and slow collectors see only the newest one. Sharing starts
     * right away and replays the last value to late subscribers.
     */
    val boards = boardRepository.observeBoards(input.boardUuids)
        .distinctUntilChanged()
        .conflate()
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * Loading starts at construction. Because this is a var, a reload can put a new Deferred here.
     */
    var state = viewModelScope.async { loadState() }

    /**
     * The pending token is handled first, so a verified token is already in the account when it is
     * read below. On any failure it returns early and leaves the token pending.
     */
    suspend fun loadState(): TrelloExportState {
        val pendingToken = pendingAccessToken
        if (pendingToken != null) {
            val memberResult = trelloApi.fetchMember(pendingToken)
            // 2 reports a successful sign-in, 3 a failed one
            analytics.trackTrelloLogin(if (memberResult is TrelloSuccess) 2 else 3, 1)
            when (memberResult) {
                is TrelloSuccess -> {
                    accountsRepository.update { accounts ->
                        accounts.copy(trello = TrelloAccount(memberResult.value, pendingToken))
                    }
                    // Cleared only after the account update, so onCleared never deletes a token
                    // that has been stored.
                    pendingAccessToken = null
                }
                is TrelloError -> return if (memberResult == Unauthorized) LoggedOut else GenericError
                is TrelloNetworkFailure -> return if (networking.isConnected()) GenericError else NoConnection
            }
        }

        // With no Trello account or token, the user is treated as logged out.
        val token = accountsRepository.current().trello?.accessToken ?: return LoggedOut
        return when (val result = fetchOrganizations(token)) {
            is TrelloSuccess -> Loaded(
                buildList<ExportTarget>(result.value.size + 1) {
                    add(PersonalBoardsTarget(token))
                    result.value.mapTo(this) { OrganizationTarget(token, it) }
                },
            )
            is TrelloError -> if (result == Unauthorized) LoggedOut else GenericError
            is TrelloNetworkFailure -> if (networking.isConnected()) GenericError else NoConnection
        }
    }

    public override fun onCleared() {
        val token = pendingAccessToken ?: return
        // viewModelScope is cancelled at this point, so the deletion runs in the application scope
        applicationScope.launch { tokenDeleter.delete(token) }
    }

    suspend fun trelloExportTarget() = settingsRepository.current().trelloExportTarget

    suspend fun hasTrelloBoard(): Boolean = settingsRepository.current().trelloBoard != null

    /**
     * Attempts that throw TrelloResultException are retried with exponential backoff. If one
     * escapes, the result it carries is returned instead of being thrown.
     */
    private suspend fun fetchOrganizations(token: String): TrelloResult<List<TrelloApi.Organization>> = try {
        retry(3, exponentialBackoff(1000L), { it is TrelloResultException }) {
            trelloApi.fetchOrganizations(token)
        }
    } catch (error: TrelloResultException) {
        error.result
    }
}
