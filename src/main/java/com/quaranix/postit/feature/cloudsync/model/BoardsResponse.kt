/*
 * Board list answer: required boards plus optional fromTime and changeType strings.
 */
package com.quaranix.postit.feature.cloudsync.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BoardsResponse(
    val fromTime: String?,
    val changeType: String?,
    val boards: List<BoardInfoResponse>
)
