/*
 * Implements MiroApi over a Retrofit service, sending each network call through one shared
 * makeRequest pipeline. The service is created once on the application scope, and each request
 * awaits it. Calls that carry a token pass through a throttle kept per access token in
 * rateLimiterPerToken; an entry is dropped when that token is revoked. Replies become ApiResult
 * values: bodies pass through, HTTP error bodies are parsed as GenericError and mapped to
 * MiroApiError, and rate-limited results are retried. Picture URLs are built locally and send no
 * request.
 */
package com.quaranix.postit.feature.miro.api

import android.util.ArrayMap
import androidx.annotation.Keep
import app.network2.awaitResult
import app.network2.securityProviderState
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import dagger.Lazy
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import timber.log.Timber
import app.network2.NetworkClient
import app.network2.NetworkProvider
import app.network2.SecurityProviderState
import app.network2.ServicesOutOfDateError
import okhttp3.HttpUrl
import okhttp3.ResponseBody
import app.content.ErrorReporter
import app.result.ApiResult
import app.result.ApiSuccess
import app.result.ErrorResult
import app.result.FailureResult
import app.result.HttpErrorResponse
import app.result.SuccessResponse
import app.result.ThrowableResult
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.io.IOException

class MiroApiImpl(
    private val networking: NetworkProvider,
    private val config: MiroApiConfig,
    applicationScope: CoroutineScope,
    private val moshi: Lazy<Moshi>,
    retrofit: Lazy<Retrofit>,
    private val rateLimiterProvider: Provider<MiroRequestThrottle>
) : MiroApi {

    /**
     * Built on Dispatchers.Default so creating the Retrofit service never blocks the caller. Every
     * request awaits it, so if creation throws, each request rethrows that error.
     */
    private val service: Deferred<ApiService> = applicationScope.async(Dispatchers.Default) {
        retrofit.get().create(ApiService::class.java)
    }

    /**
     * ArrayMap is not thread-safe, so every read and write of this map is made inside synchronized
     * on the map itself.
     */
    private val rateLimiterPerToken = ArrayMap<String, MiroRequestThrottle>()

    /**
     * Passes no cost and no token, so the token exchange skips the per-token throttle.
     */
    override suspend fun createAccessToken(authCode: String): ApiResult<MiroApi.AccessToken> =
        makeRequest {
            createAccessToken(
                clientId = config.clientId,
                clientSecret = config.clientSecret,
                authCode = authCode,
                redirectUri = config.redirectUri.toString()
            )
        }

    override suspend fun revokeAccessToken(accessToken: String): ApiResult<Unit> =
        makeRequest { revokeAccessToken(accessToken) }
            .onSuccess {
                // The token's throttle is dropped only after a successful revoke. A later call
                // with the same string would get a fresh throttle from rateLimiterProvider.
                synchronized(rateLimiterPerToken) {
                    rateLimiterPerToken.remove(accessToken)
                }
            }

    override suspend fun getCurrentUser(accessToken: String): ApiResult<MiroApi.User> =
        makeRequest(RequestCost.LEVEL_1, accessToken) {
            getCurrentUser("Bearer $accessToken")
        }

    override suspend fun getAuthorization(accessToken: String): ApiResult<MiroApi.Authorization> =
        makeRequest(RequestCost.LEVEL_1, accessToken) {
            getAuthorization("Bearer $accessToken")
        }

    override suspend fun getAccountInfo(accessToken: String): ApiResult<MiroApi.AccountInfo> =
        coroutineScope {
            // Starts the user lookup at the same time as the authorization lookup. coroutineScope
            // returns only after both child requests finish, even when the user result is never
            // read.
            val userResult = async { getCurrentUser(accessToken) }
            getAuthorization(accessToken).flatMap { authorization ->
                userResult.await().mapValue { user ->
                    MiroApi.AccountInfo(user, authorization)
                }
            }
        }

    override suspend fun createBoard(
        accessToken: String,
        request: MiroRequests.CreateBoard
    ): ApiResult<MiroApi.Board> =
        makeRequest(RequestCost.LEVEL_3, accessToken) {
            createBoard("Bearer $accessToken", request)
        }

    override suspend fun deleteBoard(accessToken: String, boardId: String): ApiResult<Unit> =
        makeRequest(RequestCost.LEVEL_1, accessToken) {
            deleteBoard("Bearer $accessToken", boardId)
        }

    override suspend fun createWidget(
        accessToken: String,
        boardId: String,
        request: MiroRequests.CreateWidget
    ): ApiResult<MiroApi.CreatedWidget> =
        makeRequest(RequestCost.LEVEL_2, accessToken) {
            createWidget("Bearer $accessToken", boardId, request)
        }

    override fun teamPictureUrl(accessToken: String, teamId: String): HttpUrl =
        pictureUrl(accessToken, "teams", teamId)

    override fun userPictureUrl(accessToken: String, userId: String): HttpUrl =
        pictureUrl(accessToken, "users", userId)

    /**
     * For teamId "42" this yields
     * MIRO_BASE_URL/v1/teams/42/picture?access_token=…&redirect=true&size=420. The token goes in
     * the query string because no header can be attached to a plain URL.
     */
    private fun pictureUrl(accessToken: String, type: String, id: String): HttpUrl {
        return MiroApiModule.MIRO_BASE_URL.newBuilder()
            .addPathSegment("v1")
            .addPathSegment(type)
            .addPathSegment(id)
            .addPathSegment("picture")
            .addQueryParameter("access_token", accessToken)
            .addQueryParameter("redirect", "true")
            .addQueryParameter("size", "420")
            .build()
    }

    private fun onFailure(failure: FailureResult) {
    }

    /**
     * A mapper that always returns null leaves every HTTP error to toGeneralError.
     */
    private suspend fun <R> makeRequest(requester: ApiService.() -> Call<R>): ApiResult<R> =
        makeRequest({ _, _ -> null }, requester)

    private suspend fun <R> makeRequest(
        rateLimit: RequestCost,
        accessToken: String,
        requester: ApiService.() -> Call<R>
    ): ApiResult<R> = makeRequest(rateLimit, accessToken, { _, _ -> null }, requester)

    /**
     * RequestCost.NONE sends the request straight through, so the empty token is never used as a
     * key in the throttle map.
     */
    private suspend fun <R> makeRequest(
        errorMapper: (HttpErrorResponse, GenericError?) -> ApiResult<R>?,
        requester: ApiService.() -> Call<R>
    ): ApiResult<R> = makeRequest(RequestCost.NONE, "", errorMapper, requester)

    private suspend fun <R> makeRequest(
        rateLimit: RequestCost,
        accessToken: String,
        errorMapper: (HttpErrorResponse, GenericError?) -> ApiResult<R>?,
        requester: ApiService.() -> Call<R>
    ): ApiResult<R> {
        // Needs NetworkProvider to be a NetworkClient, or the cast throws ClassCastException. The
        // security provider state only adds a log line; the request goes ahead in every state.
        val provider = networking as NetworkClient
        when (provider.lazyConfig.securityProviderState()) {
            SecurityProviderState.INSTALLED -> {
            }
            SecurityProviderState.MISSING -> {
                Timber.w("Performing network request without a security provider")
            }
            is ServicesOutOfDateError -> {
                Timber.w("Performing network request with a potentially out of date security provider")
            }
        }
        val service = service.await()
        val errorHandler = provider.errorHandler
        // Counts retries made after rate-limited results, not the total number of sends.
        var attempts = 0
        while (true) {
            val response = if (rateLimit == RequestCost.NONE) {
                requester(service).awaitResult()
            } else {
                // getOrPut runs under the lock, so concurrent requests with the same token share
                // one throttle instance.
                val rateLimiter = synchronized(rateLimiterPerToken) {
                    rateLimiterPerToken.getOrPut(accessToken) { rateLimiterProvider.get() }
                }
                // The throttle gets a lambda that builds the Call, not a finished reply, so it
                // decides when the request is made. It runs on the main dispatcher, and immediate
                // skips a redispatch if the caller is already there.
                withContext(Dispatchers.Main.immediate) {
                    rateLimiter.execute(rateLimit) {
                        requester(service)
                    }
                }
            }
            if (response is FailureResult) {
                onFailure(response)
            }
            val result = when (response) {
                is SuccessResponse -> ApiSuccess(response.body as R)
                is HttpErrorResponse -> {
                    // A failure reading the error body is reported and handled as if no error body
                    // came back.
                    val error = try {
                        response.errorBody?.parseErrorOrNull()
                    } catch (e: IOException) {
                        ErrorReporter.report(e, "Failed to read error body")
                        null
                    }
                    // The caller's mapper is tried first; a null from it falls back to mapping by
                    // error code.
                    errorMapper(response, error) ?: error.toGeneralError(response)
                }
                is FailureResult -> ThrowableResult(response.error)
            }
            // Rate-limited requests are retried at most twice
            if (result is ErrorResult && result.error is MiroApiError.RateLimited) {
                if (attempts < 2) {
                    // Trace: the first rate limit makes attempts 1, the second makes it 2, and the
                    // third returns RateLimited. That is up to three sends in total, with
                    // errorHandler called before each retry.
                    errorHandler(++attempts, null)
                    continue
                }
            }
            return result
        }
    }

    private fun <R> GenericError?.toGeneralError(errorResponse: HttpErrorResponse): ApiResult<R> {
        // A null GenericError or an unknown code gives Unknown, which keeps the HTTP status and
        // any code.
        return when (this?.code) {
            "tokenNotProvided" -> ErrorResult(MiroApiError.InvalidToken)
            "tooManyRequests" -> ErrorResult(MiroApiError.RateLimited)
            else -> ErrorResult(MiroApiError.Unknown(errorResponse.statusCode, this?.code))
        }
    }

    private fun ResponseBody.parseErrorOrNull(): GenericError? {
        return try {
            // peek reads from a buffered view, so the original body stays unconsumed, and use
            // closes only the peeked source.
            source().peek().use {
                moshi.get().adapter(GenericError::class.java).fromJson(it)
            }
        } catch (e: JsonDataException) {
            ErrorReporter.report(e, "Failed to parse error body")
            null
        } catch (e: IOException) {
            ErrorReporter.report(e, "Failed to parse error body")
            null
        }
    }

    @Keep
    data class GenericError(
        val code: String? = null,
        val message: String? = null
    )

    /**
     * Callers add the "Bearer " prefix to each Authorization header. grant_type is fixed in the
     * token endpoint's path, and the client credentials are sent as query parameters.
     */
    interface ApiService {
        @POST("/v1/oauth/token?grant_type=authorization_code")
        fun createAccessToken(
            @Query("client_id") clientId: String,
            @Query("client_secret") clientSecret: String,
            @Query("code") authCode: String,
            @Query("redirect_uri") redirectUri: String
        ): Call<MiroApi.AccessToken>

        @POST("/v1/oauth/revoke")
        fun revokeAccessToken(@Query("access_token") accessToken: String): Call<Unit>

        @GET("/v1/users/me")
        fun getCurrentUser(@Header("Authorization") accessToken: String): Call<MiroApi.User>

        @GET("/v1/oauth-token")
        fun getAuthorization(@Header("Authorization") accessToken: String): Call<MiroApi.Authorization>

        @POST("/v1/boards")
        fun createBoard(
            @Header("Authorization") accessToken: String,
            @Body request: MiroRequests.CreateBoard
        ): Call<MiroApi.Board>

        @POST("/v1/boards/{boardId}/widgets")
        fun createWidget(
            @Header("Authorization") accessToken: String,
            @Path("boardId") boardId: String,
            @Body request: MiroRequests.CreateWidget
        ): Call<MiroApi.CreatedWidget>

        @DELETE("/v1/boards/{boardId}")
        fun deleteBoard(
            @Header("Authorization") accessToken: String,
            @Path("boardId") boardId: String
        ): Call<Unit>
    }
}
