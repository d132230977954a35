/*
 * Token payload read from JSON. @Json maps each snake_case key to a camelCase property, scope
 * keeps its own name, and all six fields are non-null.
 */
package com.quaranix.postit.feature.identity.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TokensResponse(
    @Json(name = "access_token")
    val accessToken: String,

    @Json(name = "expires_in")
    val expiresIn: Long,

    @Json(name = "refresh_token")
    val refreshToken: String,

    @Json(name = "id_token")
    val idToken: String,

    @Json(name = "token_type")
    val tokenType: String,

    val scope: String
)
