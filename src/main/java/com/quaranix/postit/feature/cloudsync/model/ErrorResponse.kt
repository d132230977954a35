/*
 * Server error body: a message and a numeric code, read from capitalised JSON keys.
 */
package com.quaranix.postit.feature.cloudsync.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorResponse(
    @Json(name = "Message") val message: String,
    @Json(name = "ErrorCode") val errorCode: Int
)
