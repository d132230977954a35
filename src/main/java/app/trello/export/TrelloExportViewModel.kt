/*
 * Backs the Trello export screen: it reads the screen arguments from saved state, keeps a shared
 * flow of the chosen boards' summaries, and loads the user's Trello teams as soon as it is
 * created. Loading first verifies any token handed over by sign-in, stores the account and clears
 * the token. It then fetches the organizations with retries and turns every outcome into a
 * SyncState. When the ViewModel is cleared, a token that was never verified is scheduled for
 * deletion, unless the current account uses that same token.
 */
package app.trello.export

import android.content.Context
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsTracker
import app.analytics.AuthResult as CanceledState
import app.analytics.ExportState
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.export.BaseExportService
import app.geo.ItemId
import app.persistence.Database
import app.trello.export2.ExportSummary
import app.timeout.TimeoutGate
import app.util3.retryOnException
import com.melsanor.apputils.appcompat.ui.savedStateProperty
import app.navigation.TrelloArguments
import app.network2.NetworkProvider as Networking
import app.notes2.BoardQueries
import app.notes2.BoardQuery2
import app.notes2.NoteRowMapper
import app.trello.export2.ExportFlowCache
import com.quaranix.postit.feature.trello.api.TrelloTokenDeleter
import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.feature.trello.api.log
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.export.trello.TrelloExportService
import com.quaranix.postit.persistence.settings.SettingsRepository
import java.util.Collections
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

internal class TrelloExportViewModel(
    val context: Context,
    private val applicationScope: CoroutineScope,
    savedStateHandle: SavedStateHandle,
    boardQuery: Database,
    val trelloBoardExporter: ExportFlowCache,
    private val analytics: AnalyticsTracker,
    private val tokenDeleter: Provider<TrelloTokenDeleter>,
    private val trelloApi: TrelloApi,
    private val networking: Networking,
    val settingsRepository: SettingsRepository,
    private val accountsRepository: AccountsRepository
) : ViewModel() {
    /**
     * The cast throws if saved state holds no TrelloArguments under this key, so the screen must
     * always be opened with them.
     */
    val input: TrelloArguments =
        savedStateHandle.get<Parcelable>("com.melsanor.apputils.android.fragment.contract:input") as TrelloArguments
    /**
     * The token the Trello sign-in handed the screen (its arguments' trelloToken) until it is
     * verified and stored. Survives process death through the saved state, so a token received
     * before the screen was recreated is still verified on the next load.
     */
    private var pendingAccessToken: String? by savedStateHandle.savedStateProperty { input.trelloToken }
    /**
     * Each emission maps every requested uuid to its summary, so boards {A, B} with only A's row
     * present give {A: summaryA, B: null}. Eager sharing with a replay of 1 gives late collectors
     * the latest map. A buffer of -1 is Channel.CONFLATED, so only the newest map waits for a slow
     * collector.
     */
    val boardExportData = run {
        val boardUuids: Set<ItemId> = input.boardUuids
        val boardQueries: BoardQueries = boardQuery.boardQueries
        val boardsFlow = BoardQuery2(
            boardQueries,
            boardUuids,
            NoteRowMapper(boardQueries, 1),
        ).asFlow().mapToList(Dispatchers.IO)
        // each board's summary, null for a board that is gone
        boardsFlow.map { rows -> boardUuids.associateWith { uuid -> rows.map { it as ExportSummary }.firstOrNull { it.uuid.raw == uuid.raw } } }
            .distinctUntilChanged().buffer(-1).shareIn(viewModelScope, SharingStarted.Eagerly, 1)
    }
    /**
     * The load starts when the ViewModel is built, and the field can be reassigned to start a
     * fresh load.
     */
    var exportItems: Deferred<SyncState> = viewModelScope.async { loadExportItems() }

    suspend fun loadExportItems(): SyncState {
        // Handle pending access token if present
        pendingAccessToken?.let { token ->
            val result = trelloApi.getMember(token)
            analytics.trackTrelloLinking(
                result = if (result is TrelloApi.Result.Success)
                    CanceledState.Success
                else
                    CanceledState.Failure,
                view = ExportState.Export
            )
            // On failure the token stays pending, so the next load verifies it again.
            if (result !is TrelloApi.Result.Success) {
                return when (result) {
                    is TrelloApi.Result.ApiError<*> -> if (result == TrelloApi.Result.ApiError.InvalidToken) {
                        IdleState.instance
                    } else {
                        ErrorState.instance
                    }
                    else -> if (networking.isOnline) {
                        ErrorState.instance
                    } else {
                        LoadingState.instance
                    }
                }
            }
            // The account is stored before the pending token is cleared, so a token that was never
            // saved stays pending and onCleared can still delete it.
            accountsRepository.updateTrelloAccount(
                    TrelloAccountMapper(result, token, 0)
            )
            // Clear pending access token
            pendingAccessToken = null
        }
        // Get team list
        val trelloAccount = accountsRepository.awaitCurrent().trello
        // With no Trello account or no token there is nothing to list, so the state is Idle.
        val accessToken = trelloAccount?.accessToken ?: return IdleState.instance
        val userTeamsResult = fetchOrganizationsWithTimeout(accessToken)
        return if (userTeamsResult is TrelloApi.Result.Success<List<TrelloApi.Organization>>) {
            // The extra slot holds the personal team that sits alongside each organization.
            val teams = ArrayList<SortKey>(userTeamsResult.body.size + 1)
            teams.add(PersonalTeam(accessToken))
            userTeamsResult.body.mapTo(teams) { team ->
                OrganizationTeam(accessToken, team)
            }
            // The order comes from SortKey's own natural ordering.
            teams.sort()
            val distinctTeams: List<SortKey> = Collections.unmodifiableList(teams)
            TeamsLoaded(distinctTeams)
        } else {
            // Uses the same mapping as the failed token check above.
            when (userTeamsResult) {
                is TrelloApi.Result.ApiError<*> -> if (userTeamsResult == TrelloApi.Result.ApiError.InvalidToken) {
                    IdleState.instance
                } else {
                    ErrorState.instance
                }
                else -> if (networking.isOnline) {
                    ErrorState.instance
                } else {
                    LoadingState.instance
                }
            }
        }
    }

    /**
     * Sends the export service a cancel intent for this team, using the exporter's context.
     */
    fun cancelExport(teamId: String) {
        val exportContext = trelloBoardExporter.context
        val intent = BaseExportService.createCancelIntent(exportContext, TrelloExportService::class.java, teamId)
        exportContext.startService(intent)
    }

    suspend fun getLastUsedOrganizationId(): String? {
        return settingsRepository.awaitCurrent().lastUsedTrelloOrganizationId
    }

    suspend fun fetchOrganizationsWithTimeout(token: String): TrelloApi.Result<List<TrelloApi.Organization>, Nothing> {
        return try {
            // Retries with backoff; a request limit that persists ends up in the catch below
            retryOnException(3, TimeoutGate(1.seconds, null)::invoke, { _, it -> it is RequestLimitException }) {
                    val result = trelloApi.getMemberOrganizations(token)
                    result.log()
                    // The rate-limit result is turned into an exception because the retry reacts
                    // only to thrown exceptions.
                    if (result is TrelloApi.Result.ApiError.RequestLimitExceeded) {
                        throw RequestLimitException(result)
                    }
                    result
                }
        } catch (e: RequestLimitException) {
            e.limitExceeded
        }
    }

    override fun onCleared() {
        // A token that is still pending was never verified and stored, so it may need revoking.
        val token = pendingAccessToken ?: return
        // The application scope is used because viewModelScope is already cancelled by the time
        // onCleared runs.
        applicationScope.launch {
            val currentToken = accountsRepository.awaitCurrent().trello?.accessToken

            // If the new account has the same access token, then we can't delete it
            if (currentToken != token) {
                tokenDeleter.get().scheduleTokenDeletion(token)
            }
        }
    }
}
