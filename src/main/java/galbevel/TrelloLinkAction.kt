/*
 * Links a Trello account by using the authorization code directly as the token. The code fetches
 * the member with it, stores the member and code on success, and otherwise schedules the code for
 * deletion. After analytics records the result, the error goes to trelloRequests, or null on
 * success.
 */
package galbevel

import app.analytics.AuthResult
import app.analytics.ExportState
import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.persistence.accounts.Accounts

internal suspend fun GalbeVelViewModel.trelloLinkAction(authCode: String) {
    trelloLinked.value = true
    try {
        var trelloLinkError: TrelloLinkError? = null
        when (val getMemberResult = trelloApi.getMember(authCode)) {
            is TrelloApi.Result.Success -> {
                accountsRepository.updateTrelloAccount { Accounts.Trello(getMemberResult.body, authCode) }
            }
            is TrelloApi.Result.Failure -> {
                trelloTokenDeleter.get().scheduleTokenDeletion(authCode)
                // A transport failure is reported as NO_INTERNET only when the device is offline.
                trelloLinkError = if (!networking.isOnline) {
                    TrelloLinkError.NO_INTERNET
                } else {
                    TrelloLinkError.GENERAL
                }
            }
            // Every API error kind ends as GENERAL, whatever the online state.
            TrelloApi.Result.ApiError.InvalidToken,
            is TrelloApi.Result.ApiError.RequestLimitExceeded,
            is TrelloApi.Result.ApiError.LockTakenError,
            is TrelloApi.Result.ApiError.Unknown,
            is TrelloApi.Result.ApiError.Other -> {
                trelloTokenDeleter.get().scheduleTokenDeletion(authCode)
                trelloLinkError = TrelloLinkError.GENERAL
            }
        }

        val canceledState: AuthResult = if (trelloLinkError == null) AuthResult.Success else AuthResult.Failure
        analytics.trackTrelloLinking(canceledState, ExportState.Settings)
        trelloRequests.send(trelloLinkError)
    } finally {
        trelloLinked.value = false
    }
}
