/*
 * Holds a board's background colour, note and group styles, and padding.
 */
package app.sync

import app.board.layout.Bounds

data class StyleConfig(
    val backgroundColor: Int,
    val note: Note,
    val group: Group,
    val padding: Bounds,
) {
    /**
     * Padding is Bounds() when the group has no padding, stroke or name. Any one of them set gives
     * Bounds(10f, 30f, 10f, 10f).
     */
    constructor(
        backgroundColor: Int,
        note: Note,
        group: Group
    ) : this(
        backgroundColor = backgroundColor,
        note = note,
        group = group,
        padding = if (group.padding == null && group.stroke == null && group.name == null)
            Bounds() else Bounds(
            10f,
            30f,
            10f,
            10f
        )
    )
}
