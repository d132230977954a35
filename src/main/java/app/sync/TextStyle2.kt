/*
 * Holds the settings for drawing board text and builds one centred, anti-aliased TextPaint from
 * the size and typeface at construction. Equality and hashing cover the six constructor values but
 * not the paint.
 */
package app.sync

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import app.board.layout.Bounds

class TextStyle2(
    val textSize: Float,
    val typeface: Typeface?,
    val padding: Bounds,
    val state: BoardState,
    val background: BackgroundStyle?,
    val stroke: StrokeStyle?,
) {

    val paint = TextPaint().apply {
        isAntiAlias = true
        isSubpixelText = true
        isLinearText = true
        textSize = this@TextStyle2.textSize
        typeface = this@TextStyle2.typeface
        textAlign = Paint.Align.CENTER
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextStyle2) return false
        // compareTo makes NaN equal to NaN and 0f unequal to -0f, which matches Float.hashCode
        // below.
        if (textSize.compareTo(other.textSize) != 0) return false
        if (typeface != other.typeface) return false
        if (padding != other.padding) return false
        // state is compared by reference, so two equal but distinct states make the styles
        // unequal.
        if (state !== other.state) return false
        if (background != other.background) return false
        if (stroke != other.stroke) return false
        return true
    }

    override fun hashCode(): Int {
        var result = textSize.hashCode()
        // hashCode on a nullable typeface gives 0 for null.
        result = 31 * result + typeface.hashCode()
        result = 31 * result + padding.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + (background?.hashCode() ?: 0)
        result = 31 * result + (stroke?.hashCode() ?: 0)
        return result
    }

    override fun toString() = "TextStyle2(" +
        "textSize=$textSize, " +
        "typeface=$typeface, " +
        "padding=$padding, " +
        "state=$state, " +
        "background=$background, " +
        "stroke=$stroke" +
        ")"
}
