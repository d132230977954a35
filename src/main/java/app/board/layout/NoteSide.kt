package app.board.layout

/**
 * Where a group is placed when it is added to a board. GroupBoard.placeGroup follows this order:
 * a suggested free spot, below the lowest group, or the group's own frame as it stands.
 */
enum class NoteSide {
    SUGGESTED,
    BOTTOM,
    ABSOLUTE
}
