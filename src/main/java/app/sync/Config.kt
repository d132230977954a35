package app.sync

import layout.InsetPadding
import app.board.layout.Padding

data class Config(
    val backgroundColor: Int,
    val note: Note,
    val group: Group,
    val padding: Padding,
) {
    constructor(
        backgroundColor: Int,
        note: Note,
        group: Group
    ) : this(
        backgroundColor = backgroundColor,
        note = note,
        group = group,
        padding = if (group.padding == null && group.stroke == null && group.name == null)
            Padding.EMPTY else InsetPadding(
            10f,
            30f,
            10f,
            10f
        )
    )
}
