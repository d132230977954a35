/*
 * Adds bearer-token authentication to requests sent to the configured API host. It refreshes the
 * stored account's tokens before they expire, and once more after a 401 reply. Requests to other
 * hosts, to paths starting with /oauth2/token, or sent while no account is stored pass through
 * unchanged. The Lucid account in AccountsRepository is the shared state: refreshLucid reads it,
 * calls LucidAuthSource, and writes back either the new tokens or null. Repository and refresh
 * calls are bridged with runBlocking, so intercept blocks its calling thread.
 */
package app.lucid

import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.accounts.AccountsRepository
import kotlinx.coroutines.runBlocking
import app.network2.AppInterceptor as ApiInterceptor
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class LucidInterceptor(
    private val lucidAPIHost: String,
    private val accountsRepository: AccountsRepository,
    private val refreshApi: LucidAuthSource
) : ApiInterceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var requestContext = chain.request()

        // The host is compared exactly, so a request to a subdomain of the API host gets no token.
        if (requestContext.url.host != lucidAPIHost || requestContext.url.encodedPath.startsWith("/oauth2/token")) {
            // If this is the oauthToken endpoint, we don't need to add a bearer token to the request.
            return chain.proceed(requestContext)
        }

        // With no stored account, the request is sent without an Authorization header.
        var lucidAccount = runBlocking { accountsRepository.awaitCurrent().lucid } ?: return chain.proceed(requestContext)

        // If this early refresh gives null, the request still goes out, without authentication.
        if (lucidAccount.isAboutToExpire) lucidAccount = refreshLucid(lucidAccount) ?: return chain.proceed(requestContext)

        var response = chain.proceed(addAuthHeaders(requestContext, lucidAccount))

        // Perform one token refresh if the request is rejected with 401
        if (response.code == 401) {
            // A refresh that another thread has already done is not repeated: the retry uses
            // whatever account the store now holds.
            val newToken = refreshLucid(lucidAccount)
            if (newToken != null) {
                requestContext = addAuthHeaders(requestContext, newToken)
                // The 401 response is closed before the chain is called again, freeing its
                // connection.
                response.close()
                response = chain.proceed(requestContext)
            }
        }

        // Only one retry is made. If the refresh gives null, the original 401 response is returned
        // to the caller.
        return response
    }

    /**
     * addHeader appends rather than replaces, so any Authorization or version header already on
     * the request stays alongside the new ones.
     */
    private fun addAuthHeaders(
        requestContext: Request,
        lucidAccount: Accounts.Lucid
    ) = requestContext.newBuilder()
        .url(requestContext.url.newBuilder().build())
        .addHeader("Authorization", "Bearer ${lucidAccount.accessToken}")
        .addHeader("Lucid-Api-Version", "1")
        .build()

    @Synchronized
    private fun refreshLucid(lucidAccount: Accounts.Lucid): Accounts.Lucid? {
        // If another request has already refreshed the stored account, its tokens are reused.
        val current = runBlocking { accountsRepository.awaitCurrent().lucid } ?: return null
        if (current.refreshToken != lucidAccount.refreshToken) return current
        val response = runBlocking { refreshApi.refreshAccessToken(lucidAccount.refreshToken) }
        return if (response.isSuccessful) {
            val token = response.body()!!
            // The expires value is treated as seconds. For example, 3600 sets expiresAt 3,600,000
            // ms past the current time.
            val updatedLucidAccount = lucidAccount.copy(
                accessToken = token.accessToken,
                refreshToken = token.refreshToken,
                expiresAt = System.currentTimeMillis() + token.expires * 1000
            )
            // Whatever the repository update returns becomes the result of refreshLucid.
            runBlocking {
                accountsRepository.updateLucidAccount {
                    updatedLucidAccount
                }
            }
        } else {
            // A rejected refresh replaces the stored account with null. Later requests then take
            // the no-account path in intercept.
            runBlocking {
                accountsRepository.updateLucidAccount { null }
            }
        }
    }
}
