/*
 * Fill part of a style: a type string and a color string.
 */
package com.quaranix.postit.persistence.export.lucid

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Fill(
    val type: String,
    val color: String,
)
