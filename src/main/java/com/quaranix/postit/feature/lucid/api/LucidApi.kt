package com.quaranix.postit.feature.lucid.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import okhttp3.MultipartBody
import retrofit2.Response

/**
 * The Lucid REST API (OAuth token, profile and document import). Requests to the API host get the
 * stored account's bearer token from app.lucid.LucidInterceptor.
 */
interface LucidApi : app.lucid.LucidAuthSource {
    /** Trades the authorization code of the sign-in redirect for a token. */
    suspend fun exchangeAuthCode(code: String): Response<Token>

    override suspend fun refreshAccessToken(refreshToken: String): Response<Token>

    suspend fun revokeAccessToken(token: String): Response<Unit>

    /** The token is passed explicitly: during linking no account is stored yet. */
    suspend fun fetchUserProfile(accessToken: String): Response<User>

    /** Imports a document (multipart: file, title, product and optional parent folder). */
    suspend fun uploadDocument(body: MultipartBody): Response<Document>

    /**
     * Keys use snake_case on the wire, mapped by the Json names; all five must be present and
     * non-null.
     */
    @JsonClass(generateAdapter = true)
    data class Token(
        @Json(name = "access_token")
        val accessToken: String,
        val expires: Long,
        @Json(name = "expires_in")
        val expiresIn: Long,
        @Json(name = "refresh_token")
        val refreshToken: String,
        @Json(name = "user_id")
        val userId: String,
    )

    /**
     * Every field is required; a missing or null value fails parsing.
     */
    @JsonClass(generateAdapter = true)
    data class User(
        val username: String,
        val email: String,
        val fullName: String,
        val id: Long,
        val accountId: Long
    )

    /**
     * Generated adapter requires every non-null field; only status and parent may be absent or null.
     */
    @JsonClass(generateAdapter = true)
    data class Document(
        val documentId: String,
        val title: String,
        val editUrl: String,
        val viewUrl: String,
        val version: Int,
        val pageCount: Int,
        val canEdit: Boolean,
        val created: String,
        val creatorId: Long,
        val lastModified: String,
        val lastModifiedUserId: Long,
        val customTags: List<String>,
        val product: String,
        val status: String?,
        val parent: Long?
    )
}
