package com.quaranix.postit.feature.lucid.api

import com.squareup.moshi.JsonClass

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
