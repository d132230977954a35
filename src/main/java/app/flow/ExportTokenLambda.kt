/*
 * Exchanges an authorization code for a Lucid token, fetches the user profile with that token, and
 * stores both as the linked account. Either request failing, by a non-success response or an
 * IOException, records a link error instead. Analytics gets the outcome in every case, and only
 * after that is a failure prompt published.
 */
package app.flow

import app.analytics.AuthResult
import app.analytics.ExportState
import app.board.layout.DispatchingAction
import com.quaranix.postit.persistence.accounts.Accounts
import java.io.IOException

class ExportTokenLambda(private val viewModel: LucidExportViewModel, private val code: String) {
    suspend fun invoke() {
        var linkError: LucidAccountLinkError? = null
        // The IOException becomes null, so a network failure takes the same error path as an
        // unsuccessful response.
        val tokenResponse = try { viewModel.lucidApi.exchangeAuthCode(code) } catch (e: IOException) { null }
        if (tokenResponse == null || !tokenResponse.isSuccessful) {
            linkError = LucidAccountLinkError()
        } else {
            val token = tokenResponse.body()!!
            val userResponse = try { viewModel.lucidApi.fetchUserProfile(token.accessToken) } catch (e: IOException) { null }
            if (userResponse == null || !userResponse.isSuccessful) {
                linkError = LucidAccountLinkError()
            } else {
                val user = userResponse.body()!!
                // Expiry is an absolute time in epoch milliseconds: an expiresIn of 3600 seconds
                // adds 3,600,000 ms to the current time.
                val accounts = Accounts.Lucid(
                    token.accessToken,
                    token.refreshToken,
                    System.currentTimeMillis() + (token.expiresIn * 1000),
                    Accounts.Lucid.User(
                        user.id,
                        user.accountId,
                        user.email,
                        user.username,
                        user.fullName
                    )
                )
                viewModel.accountsRepository.updateLucidAccount(DispatchingAction(13, accounts) as (Accounts.Lucid?) -> Accounts.Lucid?)
                viewModel.ocrPrompt.value = LucidExportLinked
            }
        }
        viewModel.analytics.trackLucidLinking(
            result = if (linkError == null) AuthResult.Success else AuthResult.Failure,
            view = ExportState.Export
        )
        if (linkError != null) {
            viewModel.ocrPrompt.value = LucidExportFailed(linkError)
        }
    }
}
