/*
 * Pairs an optional stroke style with an optional note image size.
 */
package app.sync

import app.enhance.data.ImageSize

data class Note(
    val stroke: StrokeStyle?,
    val noteImageSize: ImageSize?
)
