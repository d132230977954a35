package app.notes.ui

/** Which way a note size is drawn out: the size list groups its sizes by it, in this order. */
enum class Orientation {
    SQUARE,
    WIDE,
    TALL,
}
