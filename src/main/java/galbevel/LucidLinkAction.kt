/*
 * Links a Lucid account from an authorization code: exchanges it for tokens, fetches the user
 * profile, saves both via the accounts repository, then reports the outcome to analytics and sends
 * an error only on failure.
 */
package galbevel

import app.analytics.AuthResult
import app.analytics.ExportState
import com.quaranix.postit.persistence.accounts.Accounts
import java.io.IOException

internal suspend fun GalbeVelViewModel.lucidLinkAction(authCode: String) {
    lucidLinked.value = true
    try {
        var lucidLinkingFailure: LucidLinkError? = null

        // An IOException becomes null, so it takes the same failure path as a response that is not
        // successful.
        val tokenResponse = try { lucidApi.exchangeAuthCode(authCode) } catch (e: IOException) { null }
        if (tokenResponse == null || !tokenResponse.isSuccessful) {
            lucidLinkingFailure = LucidLinkError()
        } else {
            val token = tokenResponse.body()!!
            val userResponse = try { lucidApi.fetchUserProfile(token.accessToken) } catch (e: IOException) { null }
            if (userResponse == null || !userResponse.isSuccessful) {
                lucidLinkingFailure = LucidLinkError()
            } else {
                val user = userResponse.body()!!
                // expiresIn is multiplied by 1000 and added to currentTimeMillis, so 3600 gives
                // now plus 3,600,000 ms as the stored expiry.
                accountsRepository.updateLucidAccount {
                    Accounts.Lucid(
                        token.accessToken,
                        token.refreshToken,
                        System.currentTimeMillis() + (token.expiresIn * 1000),
                        Accounts.Lucid.User(user.id, user.accountId, user.email, user.username, user.fullName)
                    )
                }
            }
        }

        val state: AuthResult = if (lucidLinkingFailure == null) AuthResult.Success else AuthResult.Failure
        analytics.trackLucidLinking(state, ExportState.Settings)
        // A success sends nothing here; only a failure is pushed to lucidRequests.
        if (lucidLinkingFailure != null) lucidRequests.send(lucidLinkingFailure)
    } finally {
        // Runs even when a call above throws or the coroutine is cancelled.
        lucidLinked.value = false
    }
}
