package app.board.layout

/**
 * The corner or edge a group is resized from, clockwise from the top-left corner. The order is
 * relied on (GroupNameItem.updatePointerIcon maps ordinals to pointer icons).
 */
enum class Direction(private val horizontal: Int, private val vertical: Int) {
    TOP_LEFT(-1, -1),
    TOP_RIGHT(1, -1),
    RIGHT(1, 0),
    BOTTOM_RIGHT(1, 1),
    BOTTOM(0, 1),
    BOTTOM_LEFT(-1, 1),
    LEFT(-1, 0);

    /** -1 when the left edge moves, 1 when the right edge moves, 0 when neither does. */
    fun horizontalSign(): Int = horizontal

    /** -1 when the top edge moves, 1 when the bottom edge moves, 0 when neither does. */
    fun verticalSign(): Int = vertical
}
