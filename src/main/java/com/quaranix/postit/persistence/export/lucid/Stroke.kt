/*
 * Outline of a shape: a color string, an integer width and a style string.
 */
package com.quaranix.postit.persistence.export.lucid

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Stroke(
    val color: String,
    val width: Int,
    val style: String,
)
