/*
 * Top-level export record: a version number plus its ordered list of pages.
 */
package com.quaranix.postit.persistence.export.lucid

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Document(
    val version: Int,
    val pages: List<Page>,
)
