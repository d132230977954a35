/*
 * User profile payload read from JSON: the five text fields may be null, while the three Boolean
 * flags are required.
 */
package com.quaranix.postit.feature.identity.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserDataResponse(
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val emailConfirmed: Boolean,
    val provider: String?,
    val userPicUrl: String?,
    val hasPicture: Boolean,
    val isLockedOut: Boolean
)
