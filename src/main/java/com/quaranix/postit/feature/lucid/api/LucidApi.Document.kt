package com.quaranix.postit.feature.lucid.api

import com.squareup.moshi.JsonClass

/**
 * Generated adapter requires every non-null field; only status and parent may be absent or null.
 */
@JsonClass(generateAdapter = true)
data class Document(
    val documentId: String,
    val title: String,
    val editUrl: String,
    val viewUrl: String,
    val version: Int,
    val pageCount: Int,
    val canEdit: Boolean,
    val created: String,
    val creatorId: Long,
    val lastModified: String,
    val lastModifiedUserId: Long,
    val customTags: List<String>,
    val product: String,
    val status: String?,
    val parent: Long?
)
