/*
 * Implements TrelloApi by running Retrofit calls through a shared rate limiter and turning
 * network, JSON and HTTP failures into a TrelloApi.Result rather than a thrown exception. Each
 * public method hands a lambda over ApiService to makeRequest, sometimes with a converter for
 * endpoint-specific HTTP errors. makeRequest awaits the service and limiter, runs the call, and
 * maps JSON and I/O failures to Failure. It sends HTTP errors to the converter first and then to
 * toGeneralError. The service and limiter are built in the background at construction, so the
 * first request may wait for them.
 */
package com.quaranix.postit.feature.trello.api

import android.graphics.Bitmap
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.Moshi
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import app.network2.NetworkClient
import app.network2.NetworkProvider
import app.network2.SecurityProviderState
import app.network2.securityProviderState
import app.network2.ServicesOutOfDateError
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import dagger.Lazy
import timber.log.Timber
import app.content.ErrorReporter

internal class TrelloApiImpl(
    private val networking: NetworkProvider,
    private val scope: CoroutineScope,
    retrofit: Lazy<Retrofit>,
    okHttpClient: Lazy<OkHttpClient>,
    private val moshi: Moshi
) : TrelloApi {
    /**
     * Built off the main thread in the injected scope as soon as the object exists, and sized from
     * the OkHttp dispatcher's per-host request cap; makeRequest awaits it inside its try block.
     */
    private val rateLimiter: Deferred<RateLimiter> = scope.async(Dispatchers.Default) {
        RateLimiter(scope, okHttpClient.get().dispatcher.maxRequestsPerHost)
    }
    /**
     * The Retrofit proxy is deferred the same way, but makeRequest awaits it before its try block,
     * so a failure here reaches the caller as an exception rather than a Failure.
     */
    private val service: Deferred<ApiService> = scope.async(Dispatchers.Default) {
        retrofit.get().create(ApiService::class.java)
    }

    /**
     * Makes a request whose HTTP errors are only mapped to general API errors.
     */
    private suspend fun <R> makeRequest(
        block: suspend ApiService.() -> R
    ) : TrelloApi.Result<R, Nothing> {
        // Passing a converter that always returns null sends every HTTP error to toGeneralError,
        // and with E = Nothing, ApiError.Other can never be produced.
        return makeRequest<R, Nothing>(errorConverter = { _, _, _ -> null }, requester = block)
    }

    private suspend fun <R, E : TrelloApi.EndpointSpecificError> makeRequest(
        errorConverter: suspend (HttpException, String?, TrelloApi.GenericErrorBody?) -> E?,
        requester: suspend ApiService.() -> R
    ) : TrelloApi.Result<R, E> {
        // The security provider state is only checked for logging: an out-of-date state logs a
        // warning, and every state lets the request proceed.
        when ((networking as NetworkClient).lazyConfig.securityProviderState()) {
            is ServicesOutOfDateError -> Timber.w("Performing network request with a potentially out of date security provider")
            SecurityProviderState.INSTALLED -> {}
            SecurityProviderState.MISSING -> {}
        }

        val api = service.await()
        try {
            val rateLimiter = rateLimiter.await()
            // The requester runs as an ApiService extension inside the limiter, so the endpoint
            // lambdas call the Retrofit methods directly.
            return TrelloApi.Result.Success(rateLimiter.runLimited { api.requester() })

        } catch (ex: JsonDataException) {
            // Malformed or mismatched response JSON ends up here. JsonEncodingException is an
            // IOException in Moshi, so it is caught before the broader IOException branch. Any
            // other exception, including coroutine cancellation, is not caught and propagates.
            return TrelloApi.Result.Failure(ex)
        } catch (ex: JsonEncodingException) {
            return TrelloApi.Result.Failure(ex)
        } catch (ex: IOException) {
            return TrelloApi.Result.Failure(ex)
        } catch (ex: HttpException) {
            // Retrofit throws HttpException for non-2xx responses. The raw error body is read once
            // here, and both the string and its parsed form are passed on, so later steps never
            // touch the stream again.
            val errorBody = ex.response()?.let { errorBodyStringOrNull(it) }
            val error = if (errorBody == null) {
                null
            } else {
                try {
                    // A body that isn't the expected JSON shape is reported and treated as no
                    // parsed error, which leaves only the raw string for matching.
                    moshi.adapter(TrelloApi.GenericErrorBody::class.java).fromJson(errorBody)
                } catch (ex: IOException) {
                    ErrorReporter.report(ex)
                    null
                } catch (ex: JsonDataException) {
                    ErrorReporter.report(ex)
                    null
                }
            }
            // The endpoint converter is tried first, and a null result falls back to the general
            // mapping. For createBoard, a 404 becomes BoardNotFound, while a 401 with body
            // "invalid token" returns null here and ends up as InvalidToken.
            val endpointSpecificError = errorConverter(ex, errorBody, error)

            return if (endpointSpecificError != null) {
                TrelloApi.Result.ApiError.Other(endpointSpecificError)
            } else {
                toGeneralError(ex, errorBody, error)
            }
        }
    }

    /**
     * Branches are tried top to bottom. A 429 whose parsed error is API_KEY_LIMIT_EXCEEDED yields
     * RequestLimitExceeded(KEY, message), while a 429 with an unrecognised error code falls
     * through to Unknown(429, body). LOCK_TAKEN_ERROR matches at any status code. The
     * invalid-token case compares the raw body exactly, not the parsed one.
     */
    private fun toGeneralError(
        httpException: HttpException,
        body: String?,
        error: TrelloApi.GenericErrorBody?
    ) = when {
        httpException.code() == 429 && error?.error == "API_TOKEN_LIMIT_EXCEEDED" -> TrelloApi.Result.ApiError.RequestLimitExceeded(
            TrelloApi.RateLimitTarget.TOKEN,
            error?.message
        )

        httpException.code() == 429 && error?.error == "API_KEY_LIMIT_EXCEEDED" -> TrelloApi.Result.ApiError.RequestLimitExceeded(
            TrelloApi.RateLimitTarget.KEY,
            error?.message
        )

        httpException.code() == 429 && error?.error == "MEMBER_LIMIT_EXCEEDED" -> TrelloApi.Result.ApiError.RequestLimitExceeded(
            TrelloApi.RateLimitTarget.MEMBER,
            error?.message
        )

        error?.error == "LOCK_TAKEN_ERROR" -> TrelloApi.Result.ApiError.LockTakenError(
            error?.message
        )

        (httpException.code() == 401 || httpException.code() == 400) && body == "invalid token" -> TrelloApi.Result.ApiError.InvalidToken
        else -> TrelloApi.Result.ApiError.Unknown(
            httpException.code(),
            body
        )
    }

    override suspend fun getMember(
        token: String,
        id: String
    ) = makeRequest {
        getMember(token = token, id = id)
    }

    override suspend fun getMemberOrganizations(token: String, id: String) = makeRequest {
        getMemberOrganizations(token = token, id = id)
    }

    override suspend fun createBoard(
        token: String,
        name: String,
        organizationId: String?,
        visibility: TrelloApi.BoardVisibility,
        description: String,
        background: String,
        defaultLists: Boolean
    ): TrelloApi.Result<TrelloApi.Board, out TrelloApi.Board.Error> {
        return makeRequest(
            { ex, body, _ ->
                when (ex.code()) {
                    // Only this exact body text marks an organization error; any other 401 is left
                    // to the general mapping.
                    401 -> {
                        if (body == "unauthorized organization.") {
                            TrelloApi.Board.Error.UnauthorizedOrganization
                        } else {
                            null
                        }
                    }

                    404 -> {
                        TrelloApi.Board.Error.BoardNotFound
                    }

                    else -> {
                        null
                    }
                }
            }
        ) {
            // Arguments are positional and must follow ApiService.createBoard's parameter order,
            // with token last.
            createBoard(
                name,
                organizationId,
                visibility,
                description,
                background,
                defaultLists,
                token
            )
        }
    }

    /**
     * The body is read on the IO dispatcher and closed by use. A read failure is reported and
     * yields null, the same result as a response with no error body.
     */
    private suspend fun errorBodyStringOrNull(response: Response<*>) =
        withContext(Dispatchers.IO) {
            try {
                response.errorBody()?.use { it.string() }
            } catch (ex: IOException) {
                // IOException while reading raw body of error response
                ErrorReporter.report(ex)
                null
            }
        }

    /**
     * Accepts top, bottom or a number above zero. For example, "1.5" passes, while "0", "-2" and
     * "abc" throw; "abc" fails to parse and is compared as -1.
     */
    private fun validatePosition(position: String) {
        if (position == "top" || position == "bottom" || (position.toFloatOrNull()?.compareTo(0f) ?: -1) > 0) {
            // all good
        } else {
            throw IllegalArgumentException("Position must be `top`, `bottom` or a positive floating point")
        }
    }

    override suspend fun createList(
        token: String,
        boardId: String,
        name: String,
        position: String /* top | bottom | positive */
    ) = validatePosition(position).let {
        makeRequest {
            createList(boardId, name, position, token)
        }
    }

    override suspend fun getMemberAvatar(member: TrelloApi.Member, size: TrelloApi.AvatarSize) : TrelloApi.Result<Bitmap?, Nothing> {
        // A member without an avatar URL gets Success(null) without any network call.
        return member.avatarUrl?.let {
            makeRequest {
                getMemberAvatar(getMemberAvatarUrl(it, size))
            }
        } ?: TrelloApi.Result.Success(null)
    }

    override fun getMemberAvatarUrl(avatarBaseUrl: HttpUrl, size: TrelloApi.AvatarSize): HttpUrl {
        val dimen = when (size) {
            TrelloApi.AvatarSize.SMALL -> "30"
            TrelloApi.AvatarSize.MEDIUM -> "50"
            TrelloApi.AvatarSize.LARGE -> "170"
        }

        // The size becomes a final path segment: a MEDIUM request on base .../avatars/abc gives
        // .../avatars/abc/50.png.
        return avatarBaseUrl.newBuilder().addPathSegment(dimen + ".png").build()
    }

    /**
     * Uses the board error converter, so delete failures can map to Board.Error values before the
     * general mapping applies.
     */
    override suspend fun deleteBoard(token: String, boardId: String) = makeRequest(TrelloApi.Board.Error.errorConverter) {
        deleteBoard(boardId, token)
    }

    override suspend fun createCard(
        token: String,
        listId: String,
        name: String?,
        description: String?,
        position: String /* top | bottom | positive */
    ) = validatePosition(position).let {
        makeRequest {
            createCard(listId, name, description, position, token)
        }
    }

    override suspend fun createAttachment(
        token: String,
        cardId: String,
        name: String,
        body: RequestBody,
        mimeType: MediaType
    ) = makeRequest {
        // The content is sent as the multipart part named file, and mimeType is passed explicitly,
        // so the interface default is not evaluated.
        createAttachment(cardId, name, MultipartBody.Part.createFormData("file", name, body), mimeType = mimeType, token = token)
    }

    override suspend fun deleteToken(token: String) = makeRequest {
        deleteToken(token)
    }

    interface ApiService {
        @GET(
            "members/{id}?" +
            "fields=id,username,fullName,avatarUrl,initials&" +
            "organizations=all&" +
            "organization_fields=id,displayName,prefs,limits"
        )
        /**
         * The override always passes id, so the "me" default applies only to direct callers of
         * this interface.
         */
        suspend fun getMember(
            @Path("id") id: String = "me",
            @Query("token") token: String,
        ): TrelloApi.Member

        @GET("members/{id}/organizations?fields=id,displayName,prefs,limits")
        suspend fun getMemberOrganizations(
            @Path("id") id: String = "me",
            @Query("token") token: String
        ): List<TrelloApi.Organization>

        @POST("boards")
        suspend fun createBoard(
            @Query("name") name: String,
            @Query("idOrganization") organizationId: String?,
            @Query("prefs_permissionLevel") visibility: TrelloApi.BoardVisibility,
            @Query("desc") description: String,
            @Query("prefs_background") background: String,
            @Query("defaultLists") defaultLists: Boolean,
            @Query("token") token: String,
        ): TrelloApi.Board

        @POST("boards/{id}/lists")
        suspend fun createList(
            @Path("id") boardId: String,
            @Query("name") name: String,
            @Query("pos") position: String,
            @Query("token") token: String,
        ): TrelloApi.TrelloList

        @POST("cards")
        suspend fun createCard(
            @Query("idList") listId: String,
            @Query("name") name: String?,
            @Query("desc") description: String?,
            @Query("pos") position: String,
            @Query("token") token: String,
        ): TrelloApi.Card

        @DELETE("tokens/{token}")
        suspend fun deleteToken(@Path("token") token: String)

        @DELETE("boards/{id}")
        suspend fun deleteBoard(
            @Path("id") boardId: String,
            @Query("token") token: String,
        )

        /**
         * Fetches an absolute URL rather than one relative to the base. Turning the body into a
         * Bitmap depends on a converter registered with the injected Retrofit.
         */
        @GET
        suspend fun getMemberAvatar(@Url avatarUrl: HttpUrl) : Bitmap

        /**
         * The default mimeType reads the part's content type and throws if it is absent;
         * createAttachment above always supplies the value itself.
         */
        @POST("cards/{id}/attachments")
        @Multipart
        suspend fun createAttachment(
            @Path("id") cardId: String,
            @Query("name") name: String,
            @Part file: MultipartBody.Part,
            @Query("mimeType") mimeType: MediaType = file.body.contentType()!!,
            @Query("token") token: String,
        ) : TrelloApi.Attachment
    }

    companion object {
        const val MEMBER_FIELDS = "id,username,fullName,avatarUrl,initials"

        const val ORGANIZATION_FIELDS = "id,displayName,prefs,limits"
    }
}
