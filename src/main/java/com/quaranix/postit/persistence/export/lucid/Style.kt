/*
 * Shape styling: a required fill, an optional stroke and an optional rounding value.
 */
package com.quaranix.postit.persistence.export.lucid

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Style(
    val fill: Fill,
    val stroke: Stroke? = null,
    val rounding: Int? = null,
)
