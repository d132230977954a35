package app.sync

import app.text.Font

/** How a board renderer draws notes: their corner radius, outline and label. */
data class NoteRenderer(val cornerRadius: Int, val outline: OutlineStyle, val label: LabelStyle)

/** A note's outline: its border and, when set, a shadow colour. */
data class OutlineStyle(val border: BorderStyle, val shadowColor: Int?)

data class BorderStyle(val color: Int)

/** A note label's font, colour, size and line height (null: the renderer's own) and weight. */
data class LabelStyle(val font: Font, val color: Int?, val textSize: Float?, val lineHeight: Float?, val weight: LabelWeight)

enum class LabelWeight {
    NORMAL,
    BOLD,
}
