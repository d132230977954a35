/*
 * One board's entry in a board list: id, two timestamps, name, hash and optional parent.
 */
package com.quaranix.postit.feature.cloudsync.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BoardInfoResponse(
    val boardId: String,
    val createdTimestamp: Long,
    val changedTimestamp: Long,
    val boardName: String,
    val hash: String,
    val parent: String?
)
