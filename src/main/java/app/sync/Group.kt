/*
 * Holds a group's padding, its optional background, name and stroke styles, and its board state.
 */
package app.sync

import app.board.layout.Bounds

data class Group(
    val padding: Bounds,
    val background: BackgroundStyle?,
    val name: TextStyle2?,
    val stroke: StrokeStyle?,
    val state: BoardState
) {
    companion object {
        val DEFAULT_PADDING: Bounds = Bounds(30f, 40f, 30f, 30f)
    }
}
