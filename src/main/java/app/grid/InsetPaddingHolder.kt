package app.grid

/** Grid places worked out for freely placed notes: holder[i] is note i's slot, row * columns + column. */
class InsetPaddingHolder(val rows: Int, val columns: Int, val holder: IntArray)
