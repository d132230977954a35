package app.sync

import app.board.layout.Bounds
import app.board.layout.Padding

data class Group(
    val padding: Padding,
    val background: BackgroundStyle?,
    val name: TextStyle2?,
    val stroke: StrokeStyle?,
    val state: ResolutionInfo
) {
    companion object {
        /**
         * Padding values go left, top, right, bottom when Bounds follows that order.
         */
        val DEFAULT_PADDING: Bounds = Bounds(30f, 40f, 30f, 30f)
    }
}
