package app.board.layout

/** Cells added (or, when negative, removed) before and after the occupied range. */
class Offset {
    var leading = 0
    var trailing = 0
}
