package com.quaranix.postit.feature.notedetails

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The text field under a note in note details, holding its recognised text. Outside a preview it
 * is underlined with [strokePaint], whose colour UnderlineColorProperty animates.
 */
class OcrInputEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    val strokePaint = Paint().apply {
        strokeWidth = resources.displayMetrics.density
        color = currentTextColor
    }

    /** In a preview the text is only shown, with no underline. */
    var isPreview = true

    public override fun drawableStateChanged() {
        super.drawableStateChanged()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!isPreview) {
            val y = height - strokePaint.strokeWidth
            canvas.drawLine(paddingLeft.toFloat() + scrollX, y, (width - paddingRight).toFloat() + scrollX, y, strokePaint)
        }
    }
}
