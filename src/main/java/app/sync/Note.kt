package app.sync

import app.enhance.data.ImageSize

/**
 * How the board renderer draws each note: the outline around it and, when known, the image size.
 */
data class Note(
    val stroke: StrokeStyle,
    val noteImageSize: ImageSize?
)
