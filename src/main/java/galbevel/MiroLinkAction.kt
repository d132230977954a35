/*
 * Links a Miro account from an authorization code: creates an access token, fetches the account
 * info for it, and stores the pair unless that user and team are already linked. A failure at
 * either API step passes through as the same result type and is mapped to a MiroLinkError. For
 * thrown errors, the online state decides between NO_INTERNET and GENERAL. The outcome goes to
 * analytics and to miroRequests, while miroLinked marks the work in progress.
 */
package galbevel

import app.analytics.AuthResult
import app.analytics.ExportState
import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.persistence.accounts.Accounts
import app.result.ErrorResult
import app.result.ApiSuccess
import app.result.ThrowableResult

internal suspend fun GalbeVelViewModel.miroLinkAction(authCode: String) {
    miroLinked.value = true
    try {
        var linkResult: MiroLinkError? = null

        // Create a new token from the auth code
        val accountResult = when (val tokenResult = miroApi.createAccessToken(authCode)) {
            is ApiSuccess -> {
                val token: MiroApi.AccessToken = tokenResult.value
                // Retrieve the account info belonging to the new token
                val infoResult = miroApi.getAccountInfo(token.accessToken)
                // The new token is scheduled for deletion whenever its account info cannot be
                // fetched, before the failure is passed on.
                if (infoResult !is ApiSuccess) {
                    miroTokenDeleter.get().scheduleTokenDeletion(token.accessToken)
                }
                when (infoResult) {
                    is ApiSuccess -> ApiSuccess(token.accessToken to infoResult.value)
                    is ErrorResult -> infoResult
                    is ThrowableResult -> infoResult
                }
            }
            is ErrorResult -> tokenResult
            is ThrowableResult -> tokenResult
        }

        when (accountResult) {
            is ApiSuccess -> {
                // Only the success branch above builds this value, as the access token paired with
                // the account info.
                val (accessToken, account) = accountResult.value as Pair<String, MiroApi.AccountInfo>
                // Use the user/team id as key; if it is already registered, exit out
                val accounts = accountsRepository.awaitCurrent()
                val hashId: Accounts.Miro.ID = Accounts.Miro.ID(account.user.id, account.team.id)

                // If the same user and team pair is already present, the result is ALREADY_LINKED
                // and nothing is written.
                if (accounts.miro.containsKey(hashId)) {
                    linkResult = MiroLinkError.ALREADY_LINKED
                } else {
                    // if it's not registered, save info and call it good
                    accountsRepository.updateMiroAccount(hashId, LinkedServiceUpdate(accessToken, account))
                }
            }
            is ThrowableResult -> {
                linkResult = if (networking.isOnline) {
                    MiroLinkError.GENERAL
                } else {
                    MiroLinkError.NO_INTERNET
                }
            }
            is ErrorResult -> {
                linkResult = MiroLinkError.GENERAL
            }
        }

        val state: AuthResult = if (linkResult == null) AuthResult.Success else AuthResult.Failure
        analytics.trackMiroLinking(state, ExportState.Settings)
        // Sent on every outcome, with null meaning success.
        miroRequests.send(linkResult)
    } finally {
        miroLinked.value = false
    }
}
