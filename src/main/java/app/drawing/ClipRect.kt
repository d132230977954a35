package app.drawing

import app.geo.SizeClass

/** The part of a note, in note units, that its base image is drawn into. */
data class ClipRect(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    constructor(sizeClass: SizeClass) : this(0f, 0f, sizeClass.size.width, sizeClass.size.height)
}
