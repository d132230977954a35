/*
 * Draws one filled circle per colour in a row, each circle as tall as the view. Assigning colors
 * stores the array and redraws.
 */
package com.quaranix.postit.feature.productlisting.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A product's note colours, one dot each from the start. */
class NoteColorsViews(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var colors: IntArray = IntArray(0)
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        colors.forEachIndexed { index, color ->
            paint.color = color
            // Circle centres step by 2.5 radii, which leaves half a radius between dots. For a
            // height of 20, radius 10, the centres fall at paddingLeft+10, +35 and +60. Top
            // padding is ignored.
            canvas.drawCircle(paddingLeft + radius + index * radius * 2.5f, radius, radius, paint)
        }
    }
}
