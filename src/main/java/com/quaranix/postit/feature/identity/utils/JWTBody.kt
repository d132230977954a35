/*
 * Moshi model for a JSON object with a required string sub, optional name, email and name parts,
 * and three required Long fields; @Json maps the snake_case keys.
 */
package com.quaranix.postit.feature.identity.utils

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JWTBody(val sub: String,
                   val name: String?,
                   val email: String?,
                   @Json(name = "auth_time") val authTime: Long,
                   @Json(name = "given_name") val givenName: String?,
                   @Json(name = "family_name") val familyName: String?,
                   val iat: Long,
                   val exp: Long)
