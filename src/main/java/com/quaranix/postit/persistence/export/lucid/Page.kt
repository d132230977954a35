/*
 * One page of the export: an id, a title and its shapes.
 */
package com.quaranix.postit.persistence.export.lucid

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Page(
    val id: String,
    val title: String,
    val shapes: List<Shape>,
)
