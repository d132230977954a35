package app.product

/** Note dimensions of a product (JSON form: FixedNoteSize w/h/isFlipped). */
data class FixedSize(val width: Float, val height: Float, val flipped: Boolean) : Size()
