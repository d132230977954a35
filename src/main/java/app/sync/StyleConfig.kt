package app.sync

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import app.board.layout.Bounds

/**
 * How the board renderer draws a board: the background colour, the notes' style, the groups' style
 * and the padding around the board.
 */
data class StyleConfig(
    val backgroundColor: Int,
    val note: Note,
    val group: Group,
    val padding: Bounds = Bounds(),
)

/** The state of the board whose group labels are drawn: a locked board tints them with the group colour alone. */
enum class BoardState {
    Saved,
    Unsaved,
    Locked,
}

/** A group's name label: its text size and typeface, the padding around it, its board's state, its background and outline. */
class TextStyle2(
    textSize: Float,
    typeface: Typeface?,
    val padding: Bounds,
    val state: BoardState,
    val background: BackgroundStyle?,
    val stroke: StrokeStyle?,
) {
    val paint = TextPaint().apply {
        isAntiAlias = true
        isSubpixelText = true
        isLinearText = true
        this.textSize = textSize
        this.typeface = typeface
        textAlign = Paint.Align.CENTER
    }
}
