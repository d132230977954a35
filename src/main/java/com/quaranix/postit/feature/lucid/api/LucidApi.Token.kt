package com.quaranix.postit.feature.lucid.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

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
