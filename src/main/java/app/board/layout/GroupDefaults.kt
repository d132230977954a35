package app.board.layout

import app.geo.SizeClass

/** Sizes a new group starts from. */
object GroupDefaults {
    /** One 3x3 note. */
    val size = SizeClass.SIZE_3X3.size
}
