/*
 * Paints a rounded rectangle over the whole view, in the theme's background colour with a blurred
 * shadow of the same colour. The normal text drawing then runs on top of it.
 */
package com.quaranix.postit.feature.library

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import com.google.android.gms.internal.measurement.dp
import com.google.android.material.textview.MaterialTextView
import themes.colorFromAttribute

/**
 * Displays a shadow behind the text of the view.
 */
class ShadowTextView(context: Context, attrs: AttributeSet?) : MaterialTextView(context, attrs) {
    private val cornerRadius = context.resources.dp(4f)
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.colorFromAttribute(android.R.attr.colorBackground)
        setShadowLayer(resources.dp(30f), 0f, 0f, color)
    }

    override fun onDraw(canvas: Canvas) {
        // Each pass adds another blurred shadow, so ten passes stack into a denser halo around the
        // bounds than a single one gives.
        repeat(10) {
            canvas.drawRoundRect(
                    0f,
                    0f,
                    width.toFloat(),
                    height.toFloat(),
                    cornerRadius,
                    cornerRadius,
                    shadowPaint
            )
        }
        super.onDraw(canvas)
    }
}
