/*
 * Describes one board's index entry: ids, name, two timestamps, a hash, an optional parent and
 * optional file entries.
 */
package com.quaranix.postit.feature.cloudsync.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IndexFileResponse(
    val boardId: String,
    val boardName: String,
    val createdTimestamp: Long,
    val changedTimestamp: Long,
    val hash: String,
    val parent: String?,
    val files: List<FileResponse>?
)
