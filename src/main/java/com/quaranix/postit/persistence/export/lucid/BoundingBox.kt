/*
 * Holds a shape's integer position and size, with an optional float rotation.
 */
package com.quaranix.postit.persistence.export.lucid

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BoundingBox(
    val x: Int,
    val y: Int,
    val w: Int,
    val h: Int,
    val rotation: Float? = null,
)
