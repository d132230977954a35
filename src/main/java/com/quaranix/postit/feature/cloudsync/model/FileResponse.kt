/*
 * Holds one synced file entry: its name, timestamp and content hash.
 */
package com.quaranix.postit.feature.cloudsync.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FileResponse(
    val name: String,
    val timestamp: Long,
    val hash: String,
)
