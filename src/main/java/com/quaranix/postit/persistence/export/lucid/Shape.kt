/*
 * Shape on a page; id, type, box and style are required, while title, magnetize and text are
 * optional.
 */
package com.quaranix.postit.persistence.export.lucid

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Shape(
    val id: String,
    val type: String,
    val title: String? = null,
    val magnetize: Boolean? = null,
    val boundingBox: BoundingBox,
    val style: Style,
    val text: String? = null,
)
